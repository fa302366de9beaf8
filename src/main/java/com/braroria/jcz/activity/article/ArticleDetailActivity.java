/*
 * Shows one article record, read-only in layout terms, with its id taken from the launching Intent
 * extra "articleId". onCreate binds the layout and creates the Article helper, setView builds two
 * pager pages (basic fields, photos) and looks up their views, and initView loads the record and
 * fills both pages. If no record with a non-empty id comes back, it shows a toast and closes. Tab
 * taps move the ViewPager, and the pager's page-change callback moves the tab highlight, so both
 * paths end in setTabItemState.
 */
package com.braroria.jcz.activity.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.impls.Article;
import com.braroria.jcz.models.ArticleInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyHintEditText;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity extends Activity implements  View.OnClickListener  {

	
	/**
	 * Created in onCreate; used for the detail lookup and for the four photo lookups in initView.
	 */
	Article article;
	
	//定义页面相关变量 
	private static final int VIEW_BASIC=0;
	/**
	 * Both constants are pager positions and also indexes into mListViews, so they must match the
	 * order in which setView adds pages: basic first, photo second.
	 */
	private static final int VIEW_PHOTO=1;
	
	private TextView mTabBasic;	
	/**
	 * Indicator under the basic tab; setTabItemState selects or clears it together with mTabBasic.
	 */
	private View  mTabVBasic;
	
	private TextView mTabPhoto;
	private View     mTabVPhoto;

	private ViewPager mViewPager;
	private LayoutInflater mPagerInflater;
	/**
	 * Holds the inflated pages for the activity's whole life; the adapter hands out these same
	 * instances, so the field references looked up in setView stay valid.
	 */
	private List<View> mListViews;
	private ArticlePagerAdapter mPagerAdapter;
	 
	
	private TextView textViewTitle;
	
	private MyHintEditText editTextArticleType=null;
	private MyHintEditText editTextDragType   =null;
	private MyHintEditText editTextNum        =null;
	private MyHintEditText editTextUnit       =null;
	private MyHintEditText editTextMemo     =null;
	private MyHintEditText editTextUser       =null;
	
	private ImageView imageViewArticlePhoto1=null;
	private ImageView imageViewArticlePhoto2=null;
	private ImageView imageViewArticlePhoto3=null;
	private ImageView imageViewArticlePhoto4=null;
	
	/**
	 * Overwritten in onCreate by the Intent extra and then used as the key for every lookup in
	 * initView.
	 */
	private String articleId="";

	
	//==================================================================================
	/**
	 * 
	 * 函数描述：初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.activity_article_info);
				
		article=new Article();
		
		Intent intent = getIntent();
		articleId= intent.getExtras().getString("articleId");
		
		// setView must run before initView, because initView writes into the views that setView
		// looks up.
		setView();
		
		initView();
	}
		
	//==================================================================
	/**
	 * 
	 * 函数描述：返回按钮事件
	 * 
	 */
    @Override
	public void onClick(View v) {
		
		// A click that MyClickUtils.isFastDoubleClick reports as a fast repeat is ignored, so a
		// quick double tap on back is handled once.
		if(!MyClickUtils.isFastDoubleClick()){
			int vid=v.getId();
			if(R.id.buttonLeft == vid){
				this.finish();
			}
		} 
		
	}
	//==================================================================
	
	/**
	 * 
	 * 函数描述：根据view id设置相关view
	 * 
	 */
	private void setView() {
		
		
		//标题
		textViewTitle=(TextView)findViewById(R.id.textViewTitle);
		textViewTitle.setText("物品信息详情");		
				
		// No action is attached to the right header button on this screen, so it is hidden.
		findViewById(R.id.buttonRight).setVisibility(View.GONE);
		//返回按钮
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		
		//页面相关设置			
		mTabBasic=(TextView)findViewById(R.id.tvBasic) ;
		mTabVBasic=findViewById(R.id.vBasic);
		 
		mTabPhoto=(TextView)findViewById(R.id.tvPhoto);
		mTabVPhoto=findViewById(R.id.vPhoto);
		
		
		mTabBasic.setOnClickListener(mTabItemClickListener);			
		mTabPhoto.setOnClickListener(mTabItemClickListener);
			

		mListViews=new ArrayList<View>();
		mPagerInflater=getLayoutInflater();

		mListViews.add(mPagerInflater.inflate(R.layout.tab_article_info,null));//基本信息	
		mListViews.add(mPagerInflater.inflate(R.layout.tab_article_photo,null));//物品照片
		
		
		// An inner-class instance, so the adapter reads this activity's mListViews.
		mPagerAdapter=this.new ArticlePagerAdapter();
		
		//实例化ViewPager	
		mViewPager=(ViewPager)findViewById(R.id.pager);  
		
		//设置缓存页数
		mViewPager.setOffscreenPageLimit(mListViews.size()) ;
		
		// The offscreen limit just set equals the page count, 2, so the pager keeps both pages
		// attached once the adapter is in place.
		mViewPager.setAdapter(mPagerAdapter);
	
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
		
		//物品信息
		View vBasic=mListViews.get(VIEW_BASIC);
		
		editTextArticleType =(MyHintEditText)vBasic.findViewById(R.id.editTextArticleType);		
		editTextDragType    =(MyHintEditText)vBasic.findViewById(R.id.editTextDragType); 		
		editTextNum         =(MyHintEditText)vBasic.findViewById(R.id.editTextNum); 		
		editTextUnit        =(MyHintEditText)vBasic.findViewById(R.id.editTextUnit); 		
		// The memo field is bound to the layout id editTextProperty.
		editTextMemo      =(MyHintEditText)vBasic.findViewById(R.id.editTextProperty); 		
		editTextUser        =(MyHintEditText)vBasic.findViewById(R.id.editTextUser);
		
		// Made visible here; initView fills it from policeName and policeId.
		editTextUser.setVisibility(View.VISIBLE);
		
		// The clear button beside the unit field is hidden on this detail screen.
		vBasic.findViewById(R.id.btnClearUnit).setVisibility(View.GONE);
		
		View vPhoto=mListViews.get(VIEW_PHOTO); 
		
		imageViewArticlePhoto1=(ImageView)vPhoto.findViewById(R.id.imageViewArticlePhoto1);
		imageViewArticlePhoto2=(ImageView)vPhoto.findViewById(R.id.imageViewArticlePhoto2);
		imageViewArticlePhoto3=(ImageView)vPhoto.findViewById(R.id.imageViewArticlePhoto3);
		imageViewArticlePhoto4=(ImageView)vPhoto.findViewById(R.id.imageViewArticlePhoto4);
				
		
	}
	

	private void initView(){
	   
		// The pager already sits on page 0, and ViewPager reports no page change when moved to the
		// page it is on, so the highlight is set directly here.
		setTabItemState(mTabBasic);
		
		mViewPager.setCurrentItem(VIEW_BASIC);
			 
		// 获取物品详情，不存在时提示并关闭页面
		ArticleInfo articleInfo=article.getArticleDetail(articleId);
		
		// A record counts as found only when it is non-null and its articleId is non-empty; a
		// returned object with a null or "" id goes to the else branch.
		if(articleInfo!=null && articleInfo.articleId!=null && articleInfo.articleId.length()>0 ){
			
			editTextArticleType.setText(articleInfo.articleType);
			editTextDragType.setText(articleInfo.drugType);			
			editTextNum.setText(articleInfo.number);			
			editTextUnit.setText(articleInfo.unit);			
			editTextMemo.setText(articleInfo.memo);			
			// Name followed by id in parentheses, e.g. name A and id 12 give A(12).
			editTextUser.setText(articleInfo.policeName+ "(" +  articleInfo.policeId + ")");

			//照片
			Bitmap bt=article.getPhoto(articleId, "z1");
			if(bt!=null && bt.getHeight()>0){
				imageViewArticlePhoto1.setImageBitmap(bt);
			}
			
			bt=article.getPhoto(articleId, "z2");
			if(bt!=null && bt.getHeight()>0){
				imageViewArticlePhoto2.setImageBitmap(bt);
			}
			
			bt=article.getPhoto(articleId, "z3");
			if(bt!=null && bt.getHeight()>0){
				imageViewArticlePhoto3.setImageBitmap(bt);
			}
			
			bt=article.getPhoto(articleId, "z4");
			if(bt!=null && bt.getHeight()>0){
				imageViewArticlePhoto4.setImageBitmap(bt);
			}
			
			// setIsDetail(true) is applied to all six fields, including the user field, only after
			// their text has been set.
			editTextArticleType.setIsDetail(true);			
			editTextDragType.setIsDetail(true);			
			editTextNum.setIsDetail(true);			
			editTextUnit.setIsDetail(true);			
			editTextMemo.setIsDetail(true);			
			editTextUser.setIsDetail(true);	
			

		}else{
			// After the toast, finish closes the screen, so the user returns to the previous one.
			MyMsg.toastSC(this, "该物品信息不存在或已被删除");
			finish();
		}
		
		
		 
	}
	
	/*
	 * 设置Tab下方的指示view的状态
	 */
	private void setTabItemState(TextView v){
		
		// Both tab texts and indicators are cleared first, so one pair ends up selected when v is
		// one of the two tabs, and neither when it is not.
		mTabBasic.setSelected(false);	
		mTabVBasic.setSelected(false);
		
		mTabPhoto.setSelected(false);	
		mTabVPhoto.setSelected(false);	 		 
		
		if(mTabBasic.getId()==v.getId()){
			 
			mTabBasic.setSelected(true);
			mTabVBasic.setSelected(true);
			
		}else if(mTabPhoto.getId()==v.getId()){
			
			mTabPhoto.setSelected(true);
			mTabVPhoto.setSelected(true);
			
		}
		
	}
	//==================================================================
		
	//=============================================================
	/*
	* OnPageChangeListener监听器 
	*/
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		//当页面滚动状态改变时触发
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		//当页面滚动时触发 
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
				
		/*
		* 页面切换时触发
		*/
		@Override
		public void onPageSelected(int position) {
			
			// Positions other than the two known pages leave the tab state as it was.
			if(position==VIEW_BASIC){
						
				setTabItemState(mTabBasic);
											
			}else if(VIEW_PHOTO==position){
		  
				setTabItemState(mTabPhoto);
			}   
		}
	} 
	//============================================================ 
	
	//===========================================================
	/*
	* 响应TAB选项选择事件
	* 
	*/	
	private View.OnClickListener mTabItemClickListener
	   = new View.OnClickListener(){
		@Override
		public void onClick(View v){
		
			// A tap only changes the page; the highlight follows through onPageSelected, and
			// tapping the tab already shown changes nothing.
			int vId =v.getId();
			
			if(mTabBasic.getId()==vId){//物品信息
					
				mViewPager.setCurrentItem(VIEW_BASIC);
									
			}else if(mTabPhoto.getId()==vId){ //物品照片
				
				mViewPager.setCurrentItem(VIEW_PHOTO);
			}
		
		}
	}; 
	//===========================================================
 
	//=====================================================================
	/**
	 * 
	 * 类说明：页面适配器
	 */
	private class ArticlePagerAdapter extends PagerAdapter{


		   @Override
		   public int getCount() {
		      // Two, since setView adds exactly two pages.
		      return mListViews.size();
		   }


		   @Override
		   public Object instantiateItem(View collection, int position) {

		      ((ViewPager)collection).addView(mListViews.get(position),0);

		      // The page view itself is returned as the key object, which is why isViewFromObject
		      // compares by identity.
		      return mListViews.get(position);

		   }

		   /**
		    * Removes the view from the pager but keeps it in mListViews, so a later
		    * instantiateItem re-adds the same instance with its filled-in content.
		    */
		   @Override
		   public void destroyItem(View collection, int position, Object view) {

		      ((ViewPager)collection).removeView(mListViews.get(position));

		   }
		   
		   
		   @Override
		   public boolean isViewFromObject(View view, Object object) {

		      // Matches because instantiateItem returned the view itself as the key.
		      return view==object;

		   } 
		   
		 
		}	
	//=========================================================================

}
