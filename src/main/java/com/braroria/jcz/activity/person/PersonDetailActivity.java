/*
 * Shows one person's record read-only in a two-page pager: a card page and an other-details page.
 * onCreate reads the personId extra, setView inflates both pages and binds every field view, then
 * initView fills them from Person.getPersonDetail and Person.getPhoto, or closes the screen if no
 * record comes back. Tab clicks move the pager, and page-selection callbacks move the tab
 * highlight, which keeps the two in step. Every field view is bound once in setView and must be
 * bound before initView runs.
 */
package com.braroria.jcz.activity.person;

import android.annotation.SuppressLint;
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
import com.braroria.jcz.impls.Person;
import com.braroria.jcz.models.PersonInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyHintEditText;

import java.util.ArrayList;
import java.util.List;

public class PersonDetailActivity extends Activity implements View.OnClickListener {
		private MyHintEditText editTextName = null;
		private MyHintEditText editTextCardId = null;
		private MyHintEditText editTextNation = null;
		private MyHintEditText editTextHomeAddress = null;
		private ImageView imageViewPersonPhoto = null;
		private MyHintEditText editTextType = null;
		private MyHintEditText editTextAddress = null;
		private MyHintEditText editTextTel = null;
		private MyHintEditText editTextWorkPlace = null;
		private MyHintEditText editTextProperty = null;
		private MyHintEditText editTextUser = null;
		private TextView textViewTitle;// 标题
		/**
		 * Set from the "personId" extra in onCreate; the empty default is replaced before any
		 * lookup.
		 */
		private String personId = "";

		 /**
		  * Page indexes into mListViews; their order must match the add order in setView.
		  */
		 private final static int VIEW_CARD = 0;
		    private final static int VIEW_OTHER = 1;
		    private ViewPager mViewPager;
		    private List<View> mListViews;
		    private PersonPagerAdapter mPagerAdapter;
		    private LayoutInflater mPagerInflater;
		    private TextView mTabCard;
		    private View mTabVCard;
		    private TextView mTabOther;
		    private View mTabVOther;
		/**
		 * Data source that initView uses for both the detail record and the photo.
		 */
		Person person;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_person_info);
			person = new Person();
			Intent intent = getIntent();
			// The activity must be started with extras holding "personId"; getExtras() on an
			// intent with no extras returns null and this line would throw.
			this.personId = intent.getExtras().getString("personId");
			// setView must run before initView, because initView writes into the field views that
			// setView binds.
			setView();
			initView();
		}

		@Override
		public void onClick(View v) {
			// Taps that MyClickUtils reports as a fast double click are dropped, so the back
			// button cannot act twice.
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			int id = v.getId();
			// Only the left title button is registered with this listener; the tabs use
			// mTabItemClickListener.
			if (R.id.buttonLeft == id) {
				finish();
			}
		}
		@SuppressLint("InflateParams")
		private void setView() {
			textViewTitle = (TextView) findViewById(R.id.textViewTitle);
			textViewTitle.setText("人员信息详情");

			// The right title button is hidden; only the left button acts on this screen.
			findViewById(R.id.buttonRight).setVisibility(View.GONE);

			findViewById(R.id.buttonLeft).setOnClickListener(this);
			
			mTabCard= (TextView) findViewById(R.id.tvCard);
	        mTabVCard = findViewById(R.id.vCard);
	        mTabOther= (TextView) findViewById(R.id.tvOther);
	        mTabVOther = findViewById(R.id.vOther);
	        mTabCard.setOnClickListener(mTabItemClickListener);
	        mTabOther.setOnClickListener(mTabItemClickListener);

	        mListViews=new ArrayList<View>();
	        mPagerInflater=getLayoutInflater();
	        // Pages are inflated with no parent; PersonPagerAdapter attaches them to the pager
	        // later.
	        mListViews.add(mPagerInflater.inflate(R.layout.tab_person_card, null));
	        mListViews.add(mPagerInflater.inflate(R.layout.tab_person_other, null));
	        mPagerAdapter=new PersonPagerAdapter();
	        
	        mViewPager= (ViewPager) findViewById(R.id.pager);
	        // The limit equals the page count (2), so neither page is destroyed while off screen
	        // and the field views bound below stay attached with their text.
	        mViewPager.setOffscreenPageLimit(mListViews.size());
	        mViewPager.setAdapter(mPagerAdapter);
	        mViewPager.setOnPageChangeListener(new PagerChangeListener());

	        View vCard=mListViews.get(VIEW_CARD);
	        editTextName = (MyHintEditText) vCard.findViewById(R.id.editTextName);
			editTextCardId = (MyHintEditText) vCard.findViewById(R.id.editTextCardId);
			editTextNation = (MyHintEditText) vCard.findViewById(R.id.editTextNation);
			editTextHomeAddress = (MyHintEditText)vCard.findViewById(R.id.editTextHomeAddress);
			imageViewPersonPhoto = (ImageView) vCard.findViewById(R.id.imgPhoto);
			// The card layout carries read-card and check-person buttons; both are hidden on this
			// detail screen.
			vCard.findViewById(R.id.btnReadCard).setVisibility(View.GONE);
			vCard.findViewById(R.id.btnCheckPerson).setVisibility(View.GONE);
	        View vOther=mListViews.get(VIEW_OTHER);
	        editTextType = (MyHintEditText) vOther.findViewById(R.id.editTextType);
			editTextAddress = (MyHintEditText) vOther.findViewById(R.id.editTextAddress);
			editTextTel = (MyHintEditText) vOther.findViewById(R.id.editTextTel);
			editTextWorkPlace = (MyHintEditText) vOther.findViewById(R.id.editTextWorkPlace);
			editTextProperty = (MyHintEditText) vOther.findViewById(R.id.editTextProperty);
			editTextUser = (MyHintEditText) vOther.findViewById(R.id.editTextUser);
			// Made visible so the policeName(policeId) text set in initView shows.
			editTextUser.setVisibility(View.VISIBLE);
		}
		private void initView() {
		    // The highlight is set directly because selecting page 0 while the pager is already on
		    // page 0 does not change the page, so onPageSelected is not called to set it.
		    setTabItemState(mTabCard);
		    mViewPager.setCurrentItem(VIEW_CARD);
			PersonInfo personInfo = person.getPersonDetail(personId);
			// A null result, a null personId or an empty personId all count as a missing record;
			// the else branch shows a toast and finishes.
			if (personInfo != null && personInfo.personId != null
					&& personInfo.personId.length() > 0) {
				editTextName.setText(personInfo.name);
				editTextCardId.setText(personInfo.cardId);
				editTextNation.setText(personInfo.nation);
				editTextHomeAddress.setText(personInfo.homeAddress);

				editTextType.setText(personInfo.personType);
				editTextAddress.setText(personInfo.nowAddress);

				editTextTel.setText(personInfo.tel);
				editTextWorkPlace.setText(personInfo.workPlace);
				editTextProperty.setText(personInfo.bodyMemo);
				// Shows the name and then the id in parentheses, e.g. policeName "X" and policeId
				// "1024" give "X(1024)".
				editTextUser.setText(personInfo.policeName + "(" + personInfo.policeId
						+ ")");

				Bitmap bt = person.getPhoto(personId);
				// The photo is applied only when a bitmap exists with a positive height; otherwise
				// the layout's default image stays.
				if (bt != null && bt.getHeight() > 0) {
					imageViewPersonPhoto.setImageBitmap(bt);
				}
				// 输入框全设置为明细模式
				editTextName.setIsDetail(true);
				editTextCardId.setIsDetail(true);
				editTextNation.setIsDetail(true);
				editTextHomeAddress.setIsDetail(true);

				editTextType.setIsDetail(true);
				editTextAddress.setIsDetail(true);

				editTextTel.setIsDetail(true);
				editTextWorkPlace.setIsDetail(true);
				editTextProperty.setIsDetail(true);

				editTextProperty.setIsDetail(true);
				editTextUser.setIsDetail(true);

			} else {
				MyMsg.toastSC(this, "该人员信息不存在或已被删除");
				finish();
			}
		}
		 /**
		  * Tab clicks only move the pager; the highlight follows through
		  * PagerChangeListener.onPageSelected.
		  */
		 private View.OnClickListener mTabItemClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
	            if (mTabCard.getId()==id) {
	                mViewPager.setCurrentItem(VIEW_CARD);
	            }
	            else if (mTabOther.getId()==id) {
	                mViewPager.setCurrentItem(VIEW_OTHER);
	            }			
			}
		};
		/**
		 * Clears all four selected flags, then selects the text and indicator pair whose id
		 * matches v, so one tab looks active; a view matching neither leaves both off.
		 */
		private void setTabItemState(TextView v) {
	        mTabCard.setSelected(false);
	        mTabVCard.setSelected(false);
	        mTabOther.setSelected(false);
	        mTabVOther.setSelected(false);
	        if (mTabCard.getId()==v.getId()) {
	            mTabCard.setSelected(true);
	            mTabVCard.setSelected(true);
	        }
	        else if (mTabOther.getId()==v.getId()) {
	            mTabOther.setSelected(true);
	            mTabVOther.setSelected(true);
	        }
	    }
	    /**
	     * Only page selection matters here; the scroll callbacks are left empty.
	     */
	    private class PagerChangeListener implements ViewPager.OnPageChangeListener{

	        @Override
	        public void onPageScrollStateChanged(int state) {
	        }

	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        }

	        @Override
	        public void onPageSelected(int index) {
	            if (index==VIEW_CARD) {
	                setTabItemState(mTabCard);
	            }
	            else if (VIEW_OTHER==index) {
	                setTabItemState(mTabOther);
	            }
	        }
	    }	   
	    /**
	     * Serves the two fixed views from mListViews; each page's key object is the view itself,
	     * which is why isViewFromObject compares by identity.
	     */
	    private class PersonPagerAdapter extends PagerAdapter{

	        @Override
	        public int getCount() {
	            // Follows mListViews, so the pager has exactly the two pages added in setView.
	            return mListViews.size();
	        }

	        @Override
	        public Object instantiateItem(View container, int position) {
	            ((ViewPager)container).addView(mListViews.get(position), 0);
	            return mListViews.get(position);
	        }

	        /**
	         * Removes the view from the pager but keeps it in mListViews, so instantiateItem can
	         * re-add the same view with its text intact.
	         */
	        @Override
	        public void destroyItem(View container, int position, Object object) {
	            ((ViewPager)container).removeView(mListViews.get(position));
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view==object;
	        }
	    }


}
