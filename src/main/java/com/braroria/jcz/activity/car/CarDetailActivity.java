/*
 * Shows one vehicle record, with its id taken from the launching Intent extra "carId". onCreate
 * binds the layout and creates a Car helper, setView inflates a basic-information page and a photo
 * page and looks up their views, and initView loads the record into eleven text fields and up to
 * four photos. If the lookup gives no record with a non-empty carId, a toast is shown and the
 * activity finishes. Tab taps move the ViewPager, and the pager's page-change listener moves the
 * highlight, so the tab row and the visible page both pass through setTabItemState. setView must
 * run before initView, since initView writes into the views that setView finds.
 */
package com.braroria.jcz.activity.car;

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
import com.braroria.jcz.impls.Car;
import com.braroria.jcz.models.CarInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyHintEditText;

import java.util.ArrayList;
import java.util.List;

public class CarDetailActivity extends Activity implements  View.OnClickListener  {

	
	/**
	 * Created in onCreate; used for getCarDetail and for each getPhoto call in initView.
	 */
	Car car;
	
	//定义页面相关变量 
	private static final int VIEW_BASIC=0;
	/**
	 * Both constants serve as pager positions and as indexes into mListViews; they stay correct
	 * only while setView adds the info page before the photo page.
	 */
	private static final int VIEW_PHOTO=1;
	
	private TextView mTabBasic;	
	/**
	 * Indicator view drawn under the basic tab; it is always selected or cleared together with
	 * mTabBasic.
	 */
	private View  mTabVBasic;
	
	private TextView mTabPhoto;
	private View     mTabVPhoto;

	private ViewPager mViewPager;
	private LayoutInflater mPagerInflater;
	/**
	 * Owns both inflated pages for the activity's life; because the adapter reuses these
	 * instances, the text and image fields looked up once in setView remain the views the pager
	 * shows.
	 */
	private List<View> mListViews;
	private CarPagerAdapter mPagerAdapter;
	 
	
	private TextView textViewTitle;
	
	private MyHintEditText editTextOwner      =null;
	private MyHintEditText editTextCarId      =null;
	private MyHintEditText editTextColor      =null;
	private MyHintEditText editTextEngineId   =null;
	private MyHintEditText editTextType       =null;
	private MyHintEditText editTextVin        =null;
	private MyHintEditText editTextNumType    =null;
	private MyHintEditText editTextUse        =null;
	private MyHintEditText editTextProperty   =null;
	private MyHintEditText editTextBrand      =null;
	private MyHintEditText editTextUser       =null;
	
	private ImageView imageViewCarPhoto1=null;
	private ImageView imageViewCarPhoto2=null;
	private ImageView imageViewCarPhoto3=null;
	private ImageView imageViewCarPhoto4=null;
	
	/**
	 * Replaced in onCreate by the "carId" extra; it is the key for the detail lookup and all four
	 * photo lookups.
	 */
	private String carId="";

	
	//==================================================================================
	/**
	 * 
	 * 函数描述：初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.activity_car);
				
		car=new Car();
		
		Intent intent = getIntent();
		carId= intent.getExtras().getString("carId");
		
		// initView depends on the fields set by setView, so this order cannot be swapped.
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
		
		// Clicks that MyClickUtils.isFastDoubleClick flags as a fast repeat are ignored; otherwise
		// only the left header button reacts, by closing the screen.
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
		textViewTitle.setText("车辆信息详情");		
				
		// No action is attached to the right header button here, so it is hidden.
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

		mListViews.add(mPagerInflater.inflate(R.layout.tab_car_info,null));//基本信息	
		mListViews.add(mPagerInflater.inflate(R.layout.tab_car_photo,null));//车辆照片
		
		
		// An inner-class instance, so getCount and the item methods read this activity's
		// mListViews.
		mPagerAdapter=this.new CarPagerAdapter();
		
		//实例化ViewPager	
		mViewPager=(ViewPager)findViewById(R.id.pager);  
		
		//设置缓存页数
		mViewPager.setOffscreenPageLimit(mListViews.size()) ;
		
		// With the offscreen limit just set to the page count, 2, both pages stay attached once
		// this adapter is installed.
		mViewPager.setAdapter(mPagerAdapter);
	
		// Keeps the tab highlight in step with swipes as well as tab taps.
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
		
		//车辆信息
		View vCar=mListViews.get(VIEW_BASIC);
		
		editTextOwner      =(MyHintEditText)vCar.findViewById(R.id.editTextCarOwner);
		editTextCarId      =(MyHintEditText)vCar.findViewById(R.id.editTextCarId);
		editTextColor      =(MyHintEditText)vCar.findViewById(R.id.editTextColor);
		editTextEngineId   =(MyHintEditText)vCar.findViewById(R.id.editTextEngineId);
		editTextType       =(MyHintEditText)vCar.findViewById(R.id.editTextType);
		editTextBrand      =(MyHintEditText)vCar.findViewById(R.id.editTextBrand);
		editTextVin        =(MyHintEditText)vCar.findViewById(R.id.editTextCarVin);
		// The prefix and letter inputs of the shared info layout are hidden on this detail screen;
		// only the full number in editTextCarId is shown.
		vCar.findViewById(R.id.editTextPrefix).setVisibility(View.GONE);
		vCar.findViewById(R.id.editTextLetter).setVisibility(View.GONE);
		
		editTextNumType    =(MyHintEditText)vCar.findViewById(R.id.editTextNumType);
		editTextUse        =(MyHintEditText)vCar.findViewById(R.id.editTextUse);
		editTextProperty   =(MyHintEditText)vCar.findViewById(R.id.editTextProperty);
		editTextUser       =(MyHintEditText)vCar.findViewById(R.id.editTextUser);
		
		// Made visible here; initView fills it from policeName and policeId.
		editTextUser.setVisibility(View.VISIBLE);
		
		View vPhoto=mListViews.get(VIEW_PHOTO); 
		
		imageViewCarPhoto1=(ImageView)vPhoto.findViewById(R.id.imageViewCarPhoto1);
		imageViewCarPhoto2=(ImageView)vPhoto.findViewById(R.id.imageViewCarPhoto2);
		imageViewCarPhoto3=(ImageView)vPhoto.findViewById(R.id.imageViewCarPhoto3);
		imageViewCarPhoto4=(ImageView)vPhoto.findViewById(R.id.imageViewCarPhoto4);
				
		
	}
	

	private void initView(){
	   
		
		// The pager already sits on page 0, and ViewPager reports no page change when moved to the
		// page it is on, so the highlight is set directly rather than through onPageSelected.
		setTabItemState(mTabBasic);
		
		mViewPager.setCurrentItem(VIEW_BASIC);
			 
		// 获取车辆详情，不存在时提示并关闭页面
		CarInfo carInfo=car.getCarDetail(carId);
		
		// Presence is judged by carId being non-null and non-empty, while the number shown in
		// editTextCarId comes from carNumber.
		if(carInfo!=null && carInfo.carId!=null && carInfo.carId.length()>0 ){
			
			//车辆信息
			editTextCarId.setText(carInfo.carNumber);			
			editTextType.setText(carInfo.carType);			
			editTextNumType.setText(carInfo.NumType);			
			editTextBrand.setText(carInfo.brand);			
			editTextColor.setText(carInfo.color);			
			editTextEngineId.setText(carInfo.engineId);
			editTextVin.setText(carInfo.vin);
			editTextUse.setText(carInfo.useNature);			
			editTextOwner.setText(carInfo.owner);
			editTextProperty.setText(carInfo.property);
			// Name followed by id in parentheses, e.g. name A and id 12 give A(12).
			editTextUser.setText(carInfo.policeName+ "(" +  carInfo.policeId + ")");

			//车辆照片
			Bitmap bt=car.getPhoto(carId, "z1");
			if(bt!=null && bt.getHeight()>0){
				imageViewCarPhoto1.setImageBitmap(bt);
			}
			
			bt=car.getPhoto(carId, "z2");
			if(bt!=null && bt.getHeight()>0){
				imageViewCarPhoto2.setImageBitmap(bt);
			}
			
			bt=car.getPhoto(carId, "z3");
			if(bt!=null && bt.getHeight()>0){
				imageViewCarPhoto3.setImageBitmap(bt);
			}
			
			bt=car.getPhoto(carId, "z4");
			if(bt!=null && bt.getHeight()>0){
				imageViewCarPhoto4.setImageBitmap(bt);
			}
			
			// setIsDetail(true) is applied to all eleven fields only after their text has been
			// set.
			editTextType.setIsDetail(true);			
			editTextNumType.setIsDetail(true);				
			editTextBrand.setIsDetail(true);			
			editTextColor.setIsDetail(true);			
			editTextCarId.setIsDetail(true);				
			editTextEngineId.setIsDetail(true);			
			editTextVin.setIsDetail(true);			
			editTextUse.setIsDetail(true);			
			editTextOwner.setIsDetail(true);			
			editTextProperty.setIsDetail(true);			
			editTextUser.setIsDetail(true);			
			  

		}else{
			// Reached when the lookup returns null or a record without a carId; after the toast,
			// finish closes the screen.
			MyMsg.toastSC(this, "该车辆信息不存在或已被删除");
			finish();
		}
		
		
		 
	}
	
	/*
	 * 设置Tab下方的指示view的状态
	 */
	private void setTabItemState(TextView v){
		
		// Both tabs and both indicators are cleared first, so the matching pair is the only one
		// left selected, and neither stays selected when v matches no tab.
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
			
				// Only positions 0 and 1 change the highlight; any other position leaves it
				// untouched.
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
		
			// Matching is by view id; the tap only moves the pager, and the highlight change
			// arrives through onPageSelected.
			int vId =v.getId();
			
			if(mTabBasic.getId()==vId){//车辆信息
					
				mViewPager.setCurrentItem(VIEW_BASIC);
									
			}else if(mTabPhoto.getId()==vId){ //车辆照片
				
				mViewPager.setCurrentItem(VIEW_PHOTO);
			}
		
		}
	}; 
	//===========================================================
	
	
	//======================================================================
	/*
	 * 页面适配器
	 */
	
	private class CarPagerAdapter extends PagerAdapter{


		   @Override
		   public int getCount() {
		      // Always two, the number of pages setView adds.
		      return mListViews.size();
		   }


		   @Override
		   public Object instantiateItem(View collection, int position) {

		      ((ViewPager)collection).addView(mListViews.get(position),0);

		      // Returns the page view itself as the key object, which is why isViewFromObject
		      // compares by identity.
		      return mListViews.get(position);

		   }

		   /**
		    * Detaches the view but keeps it in mListViews, so re-instantiating the page shows the
		    * same filled-in instance.
		    */
		   @Override
		   public void destroyItem(View collection, int position, Object view) {

		      ((ViewPager)collection).removeView(mListViews.get(position));

		   }
		   
		   
		   @Override
		   public boolean isViewFromObject(View view, Object object) {

		      // True only for the exact instance returned by instantiateItem.
		      return view==object;

		   } 
		   
		 
		}	
	//=========================================================================

}
