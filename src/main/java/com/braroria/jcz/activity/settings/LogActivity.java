/*
 * Shows stored log records in a paged, pull-to-refresh list and lets the user filter them by date
 * range and level through a query dialog. onCreate builds the header, the list with its adapter
 * and refresh listener, and the dialog, then requests a first load with flag 1. Every load goes
 * through MyOnRefreshListener: onNoticeBindList packs an operation flag into a Bundle for
 * mListView, and onBindList turns a flag into a row range, fetches matching rows from
 * Log.getLogList using mQuerySql, and merges them into mData, which the adapter renders. The
 * dialog's confirm button rebuilds mQuerySql in query() and reloads with flag 6, while flags 1 and
 * 3 drop the filter.
 */
package com.braroria.jcz.activity.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.activity.DateTimeActivity;
import com.braroria.jcz.impls.Log;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogActivity extends Activity implements View.OnClickListener
{
	private TextView textViewTitle;
    private Button buttonRight;
	private Context mContext;
    private MyListView mListView;
    private Handler mHandler;
    private MyOnRefreshListener mListener;
    private MyListViewAdapter mAdapter;
    private List<Map<String, String>> mData;
    private Log mLogObj;
    
    /**
     * Range arguments for getLogList, recomputed for each operation flag in onBindList before the
     * fetch.
     */
    private int mStartRowIndex, mEndRowIndex;
    private TextView mTxtListMsg;
    /**
     * Filter shared by query() and onBindList; it is static, so it belongs to the class rather
     * than one activity instance, and null means no filter is passed.
     */
    private static String mQuerySql;
    private View mQueryView;
	private AlertDialog mAlertDlgQuery;
    private EditText mQueryMinTime, mQueryMaxTime;
	private RadioButton mQueryAll, mQueryVLog, mQueryELog;
	/**
	 * Request codes tell onActivityResult which date field receives the picked value.
	 */
	private final int REQ_CODE_QUERY_MINTIME = 1, REQ_CODE_QUERY_MAXTIME = 2;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_log);
        
        mLogObj = new Log();
        mData = new ArrayList<Map<String, String>>();
        mContext = this;
        
        // Order matters: setListView creates mListener, which the last line uses, and setMenu
        // needs mContext assigned above.
        setView();
        setListView();
        setMenu();
        
        mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
    }    
    
    @Override
    protected void onDestroy()
    {
    	if (mAlertDlgQuery != null) {
    		mAlertDlgQuery.dismiss();
    	}
    	mAlertDlgQuery = null;
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v)
    {
        // Rapid repeat taps are ignored, so one tap cannot open two pickers or two dialogs.
        if(!MyClickUtils.isFastDoubleClick())
        {
	        int id = v.getId();
	        if(id == R.id.buttonLeft)
	        {
	            finish();
	        }
	        else if(id == buttonRight.getId())
	        {
	        	// The dialog is built once in setMenu and reused, so the last filter values stay
	        	// in its fields between openings.
	        	mAlertDlgQuery.show();
	        }
	        else if(id == mQueryMinTime.getId())
	        {
	        	Intent intent = new Intent(mContext, DateTimeActivity.class);
	        	startActivityForResult(intent, REQ_CODE_QUERY_MINTIME);
	        }
	        else if(id == mQueryMaxTime.getId())
	        {
	        	Intent intent = new Intent(mContext, DateTimeActivity.class);
	        	startActivityForResult(intent, REQ_CODE_QUERY_MAXTIME);
	        }
        }
    }

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)       
    {  
        // The picker's "date" extra is copied into the matching field only on RESULT_OK; a
        // cancelled picker leaves the field unchanged.
        switch(requestCode)
        {
        case REQ_CODE_QUERY_MINTIME: 
        	if(Activity.RESULT_OK == resultCode)
        	{  
        		mQueryMinTime.setText(data.getExtras().getString("date"));
        	}

        	break;
        case REQ_CODE_QUERY_MAXTIME:
        	if(Activity.RESULT_OK == resultCode)
        	{  
        		mQueryMaxTime.setText(data.getExtras().getString("date"));
        	}

        	break;
        default:
        	break;
        }
    }  

    private void setView()
    {
		textViewTitle = (TextView)this.findViewById(R.id.textViewTitle);
        buttonRight = (Button)findViewById(R.id.buttonRight);
        mTxtListMsg = (TextView)findViewById(R.id.txt_list_msg);
        
        this.findViewById(R.id.buttonLeft).setOnClickListener(this);
        buttonRight.setOnClickListener(this);
        
        buttonRight.setText(R.string.btn_query_normal);
        textViewTitle.setText(getString(R.string.title_activity_log));
    }
    
    private void setListView()
    {
        mListView = (MyListView) this.findViewById(R.id.listView);
        mHandler = new Handler();
    	mAdapter = new MyListViewAdapter(this, mData); // 构造适配器
        mListener = new MyOnRefreshListener(); // 构造监听器
        
        this.registerForContextMenu(mListView);
        
        mListView.setAdapter(mAdapter, mHandler);
        mListView.setonRefreshListener(mListener);
        mListView.setOnItemClickListener(new MyListItemOnClickListener());
        mListView.setFastScrollEnabled(true);
    }
    
    private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener
    {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			if(!MyClickUtils.isFastDoubleClick())
			{
				// The memo is read from the tapped row's view rather than from mData.
				TextView txtMemo = (TextView)view.findViewById(R.id.txt_memo);
				MyMsg.info(mContext, txtMemo.getText().toString());
			}
		}
    	
    } 
    
    @SuppressLint("InflateParams")
	private void setMenu()
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);  
        mQueryView = inflater.inflate(R.layout.log_query, null);
        
        mQueryMinTime = (EditText)mQueryView.findViewById(R.id.editLogQueryMinTime);
        mQueryMaxTime = (EditText)mQueryView.findViewById(R.id.editLogQueryMaxTime);
        mQueryAll = (RadioButton) mQueryView.findViewById(R.id.rbtAll);
        mQueryVLog = (RadioButton) mQueryView.findViewById(R.id.rbtVLog);
        mQueryELog = (RadioButton) mQueryView.findViewById(R.id.rbtELog);
        
    	mQueryMinTime.setOnClickListener(this);
    	mQueryMaxTime.setOnClickListener(this);
        // The dialog is created here but only shown when buttonRight is clicked.
        createQueryDialog(R.string.lab_log_query, mQueryView);
    }
    
    private String query()
    {
    	// 转义单引号，防止拼接进SQL的文本破坏语句
    	String minTime = mQueryMinTime.getText().toString().replace("'", "''");
    	String maxTime = mQueryMaxTime.getText().toString().replace("'", "''");
    	// Seeding with "1=1" lets every condition start with AND, so the result is never empty and
    	// the confirm button's length check always passes.
    	mQuerySql = "1=1";

    	// The minimum date is widened to the start of its day and the maximum to the end of its
    	// day, both compared through SQLite DATETIME; with only a minimum set the result is "1=1
    	// AND DATETIME(TIME)>=DATETIME('<min> 00:00:00.000')".
    	if(minTime.length() > 0 && maxTime.length() > 0)
    	{
    		mQuerySql += " AND (DATETIME(TIME)>=DATETIME('"+minTime+" 00:00:00.000')" +
    				" AND DATETIME(TIME)<=DATETIME('"+maxTime+" 23:59:59.000'))";
    	}
    	else if(minTime.length() > 0 && maxTime.length() <= 0)
    	{
    		mQuerySql += " AND DATETIME(TIME)>=DATETIME('"+minTime+" 00:00:00.000')";
    	}
    	else if(minTime.length() <= 0 && maxTime.length() > 0)
    	{
    		mQuerySql += " AND DATETIME(TIME)<=DATETIME('"+maxTime+" 23:59:59.000')";
    	}
		
    	
    	// "All" still adds a non-null Level condition; if no radio button is checked, no level
    	// condition is added.
    	if(mQueryAll.isChecked())
		{
			mQuerySql += " AND Level IS NOT NULL";
		}
		else if(mQueryVLog.isChecked())
		{
			mQuerySql += " AND Level='V'";
		}
		else if(mQueryELog.isChecked())
		{
			mQuerySql += " AND Level='E'";
		}
		
		return mQuerySql;
    }
    
    /**创建查询对话框*/
    private void createQueryDialog(int titleId, View view)
    {
    	// Each of the three buttons ends by calling controlDialog, which decides whether the
    	// dialog closes after the click.
    	mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle(titleId); 
		mAlertDlgQuery.setView(view, 0, 0, 0, 0);
		
		mAlertDlgQuery.setButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				controlDialog(dialog, true);
			}
		});
		
		mAlertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// query() also stores the clause in mQuerySql, which flag 6 keeps when reloading
				// from the first row.
				String sql = query();
				
				if(sql != null && sql.length() > 0)
				{
					mListener.onNoticeBindList(MyConstant.LIST_QUERY);
				}
				
				controlDialog(dialog, true);
			}
		});
		
		mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				mQueryMinTime.setText(R.string.lab_empty);
		    	mQueryMaxTime.setText(R.string.lab_empty);
		    	mQueryAll.setChecked(true);
		    	
				// Passing false keeps the dialog on screen after clearing, so the user can enter
				// new values.
				controlDialog(dialog, false);
			}
		});
    }
    
    /**控制对话框*/
    private void controlDialog(DialogInterface dialog, boolean isClose)
    {
    	try 
        { 
            // Writes the mShowing flag declared in the dialog's superclass; dismissal after a
            // button click checks this flag, so true lets the dialog close and false makes it
            // appear already hidden, keeping it open. If the field cannot be found, the error is
            // only printed.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing"); 
            field.setAccessible(true); 
            field.set(dialog, isClose);
         } 
        catch (Exception x)
        {
        	x.printStackTrace();
         }
    }
    
    @SuppressLint({"ViewHolder", "InflateParams"})
    private final class MyListViewAdapter extends BaseAdapter
    {
        Context context;
        List<Map<String, String>> data;
        
        public MyListViewAdapter(Context context, List<Map<String, String>> data)
        {
            this.context = context;
            this.data = data;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public Object getItem(int position)
        {
            return data.get(position);
        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) // 参数1：当前行数，参数2：当前行view， 参数3：父View
        { 
            // A new row view is inflated on every call; convertView is never reused.
            LayoutInflater inflater = LayoutInflater.from(context);  
            View view = inflater.inflate(R.layout.list_item_log, null);
            
            TextView txtId = (TextView)view.findViewById(R.id.txt_id);
            TextView txtTitle = (TextView)view.findViewById(R.id.txt_title);
            TextView txtMemo = (TextView)view.findViewById(R.id.txt_memo);
            TextView txtMemoRight = (TextView)view.findViewById(R.id.txt_memo_right);

            try
            {
				String id = data.get(position).get("LogId");
				String level = data.get(position).get("Level");
				String content = data.get(position).get("Content");
				// The stored Time value is converted through MyDateTime.toLong before display.
				String date = MyDateTime.toLong(data.get(position).get("Time"));
	            
	            txtId.setText(id);
	            // Any level other than "V" is shown as an exception entry in red; a missing Level
	            // throws here, is logged below, and the row is returned with only the fields set
	            // before the failure.
	            if(level.equals("V"))
	            {
	                txtTitle.setText("运行日志");
	            }
	            else
	            {
	                txtTitle.setText("异常日志");
	                txtTitle.setTextColor(Color.parseColor("#FF0000"));
	            }
	            
	            txtMemo.setText(content);
	            txtMemoRight.setText(date);   
            }
            catch(Exception ex)
            {
                MyLog.e("获取日志信息列表失败，原因：" + ex.getMessage());
            }
            
            return view;
        } 
    }
    
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener
	{
		public void onNoticeBindList(int operFlag)
		{
			// Callers that pass no row number get 0, which only flag 7 reads.
			onNoticeBindList(operFlag, 0);
		}
		
		public void onNoticeBindList(int operFlag, int rownum)
		{
			// The progress dialog started here is closed in onBindList's finally block.
			mListView.startProgressDialog();
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
			mListView.bindList(data);  
		}
		
		// 刷新数据 
		@Override
		public void onRefresh()
		{
			onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		//加载更多数据
		@Override
		public void onLoadMore()
		{
			onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}
		
		// 绑定数据
		@Override
		public void onBindList(int operFlag, int rownum)
		{
			try
			{
				 //执行刷新或重新加载数据（清空现有数据，从数据库里重新获取数据）
	            if(MyConstant.LIST_REFRESH == operFlag)
	            {
	            	// Flag 1 is a full refresh: first 50 rows, no filter, list emptied.
	            	mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
		            mQuerySql = null;
	                mData.clear();
	            }
	            else if(MyConstant.LIST_LOAD_MORE == operFlag)
	            {
	            	// Flag 2 loads more: the current row count becomes the start, and the existing
	            	// rows are kept.
	            	mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
	            }
	            else if(MyConstant.LIST_ADD == operFlag)
	            {
	            	mStartRowIndex = 0;
					// Reloads at least as many rows as are shown, dropping the filter; 120 rows
					// give an end of 121, 30 rows give 50.
					mEndRowIndex = mData.size() <MyConstant.LIST_PAGE_SIZE ? MyConstant.LIST_PAGE_SIZE : mData.size() + 1;
		            mQuerySql = null;
		            mData.clear();
	            }
	            else if(MyConstant.LIST_EDIT == operFlag)
	            {
	            	mStartRowIndex = 0;
				    // Flag 4 reloads the same number of rows from the start and keeps the current
				    // filter.
				    mEndRowIndex = mData.size();
				    
	                mData.clear();
	            }
	            else if(MyConstant.LIST_DELETE == operFlag)
	            {
	            	mStartRowIndex = 0;
					// Size is read before the clear below; 40 rows give an end of 39.
					mEndRowIndex = mData.size() - 1;
		            
	                mData.clear();
	            }
	            else if(MyConstant.LIST_QUERY == operFlag)
	            {
	                mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
	                mData.clear();
	            }
	            else if(MyConstant.LIST_UPLOAD == operFlag)
	            {
	                mStartRowIndex = 0;
					// Flag 7 reduces the range by rownum, for example 100 rows and rownum 3 give
					// 97; the size must be read before mData is cleared.
					mEndRowIndex = mData.size() - rownum;
	                mData.clear();
	            }

	            List<Map<String, String>> result = mLogObj.getLogList(mQuerySql, null, mStartRowIndex, mEndRowIndex);
                
	            //将新获取的数据加入数据源集合中	
                if(result != null && result.size() > 0)
                {
    	            // Both branches append; for flag 2 the new rows follow the kept ones, for
    	            // other flags they fill the emptied list.
    	            if(MyConstant.LIST_LOAD_MORE == operFlag)
    	            {
    	            	for(Map<String, String> map : result)
    	                {
    	                    mData.add(map);
    	                }
    	            }
    	            else
    	            {
    	            	mData.addAll(result);
    	            }
                }

				// The count label shows the total rows now in mData, not only those just fetched.
				mTxtListMsg.setText("当前共计："+ mData.size() + "条记录");
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				
				if(MyConstant.LIST_REFRESH == operFlag
						|| MyConstant.LIST_QUERY == operFlag)   //定位到第一行
				{
					// Only a full refresh or a new query scrolls back to the first row; loading
					// more keeps the scroll position.
					mListView.setSelectionFromTop(0, 0);
				}
			}
			finally
			{
				// The progress dialog is closed even if the fetch or the list update throws.
				mListView.finishProgressDialog();
			}
		} 
		
	} 
}
