/*
 * Shows jump-rope statistics on four swipeable pages: total, day, week and month. Each page has a
 * tab button, and exactly one indicator line is visible at a time. onCreateView builds the pages
 * into a CustomViewPaper through CustomPagerAdapter, wires the tabs and the refresh icon, and then
 * starts the first fetch. Each fetch runs on its own postHttp thread and sends a GET with the
 * URL-encoded user name and a sign. It parses the reply into a statisticalRecordMsg, then fills
 * the twelve text views and the recent-record list on the UI thread. It also pushes the totals
 * into Fragment_me1. Failed requests and non-200 replies are only logged or ignored, so the
 * display keeps its previous values.
 */
package com.cyleto.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peilin.ropeskip01.R;
import com.cyleto.clas.ListLastRecordAdapter;
import com.cyleto.clas.functions;
import com.cyleto.clas.lastlrecord;
import com.cyleto.clas.statisticalRecordMsg;
import com.cyleto.ui.MainActivity;
import com.viewpager.CustomViewPaper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Fragment_results extends Fragment {

	// ====辅助
		public static String seviceURL = MainActivity. seviceURL ;
		// ===控件
		private ImageView img_reflash;
		/**
		 * Tab buttons; in this order they select pager pages 0 to 3.
		 */
		private LinearLayout btn_sum, btn_day, btn_week, btn_month;
		/**
		 * Indicator lines; onPageSelected leaves exactly one of them visible.
		 */
		private LinearLayout line_sum, line_day, line_week, line_month;

		private CustomViewPaper viewPaper;
		/**
		 * The order of this list is the page index used by the pager and the tabs.
		 */
		private LinkedList<View> mpageList = null;
		private View mainView, page1, page2, page3, page4;
		private ListView list_lastrecord ;// 最近记录
		
		TextView txt_total_cycles, txt_total_time, txt_total_round;
		TextView txt_day_cycles, txt_day_time, txt_day_round;
		TextView txt_week_cycles, txt_week_time, txt_week_round;
		TextView txt_month_cycles, txt_month_time, txt_month_round;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mainView = inflater.inflate(R.layout.page_results, container, false);
			init_view();
			subfunction();
			// Runs last because the response handler writes into the text views that init_view
			// assigns.
			init_task();
			return mainView;
		}
		/**
		 * Each call starts a separate thread, so repeated refreshes can overlap; the last reply to
		 * arrive sets the views.
		 */
		void run_getstatisticalrecord() {
			postHttp ph = new postHttp();
			String sign = functions.Md5(MainActivity. loginMsg1.accounts).toUpperCase();
			ph.url = "getstatisticalrecordj.aspx?username=" + Uri.encode(MainActivity. loginMsg1.accounts) + "&sign=" + sign;
			ph.start();
		}
		private void init_task() {
			run_getstatisticalrecord();
		}
		private void subfunction() {
			// Swaps between the pressed and normal icons. It returns true to consume the touch so
			// that ACTION_UP is delivered, and the refresh fires on that release.
			img_reflash.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent. ACTION_DOWN: //按下事件发生
						img_reflash.setImageResource(R.drawable.ico_reflash_p);
						break;
					case MotionEvent. ACTION_UP: //按键抬起
						img_reflash.setImageResource(R.drawable.ico_reflash_n);
						//执行
						run_getstatisticalrecord() ;
						
						break;
					}
					return true;
				}
			});
			// A tab click only changes the page; the page-change listener below then moves the
			// indicator.
			btn_sum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPaper.setCurrentItem(0);
				}
			});
			btn_day.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPaper.setCurrentItem(1);
				}
			});
			btn_week.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPaper.setCurrentItem(2);
				}
			});
			btn_month.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPaper.setCurrentItem(3);
				}
			});
			// Maps the selected page index to its indicator; any other index leaves the lines
			// unchanged.
			viewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// 切换page时添加的动作
					switch (position) {
					case 0:
						// 对应sum
						disp_sum_init();
						break;
					case 1:
						// 对应day
						disp_day_init();
						break;
					case 2:
						// 对应week
						disp_week_init();
						break;
					case 3:
						// 对应month
						disp_month_init();
						break;
					default:
						break;
					}
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
			});
		} // 事件添加
		/**
		 * Each disp_*_init shows one line and makes the other three INVISIBLE, which keeps their
		 * layout space, unlike GONE.
		 */
		private void disp_month_init() {
			line_sum.setVisibility(View.INVISIBLE);
			line_day.setVisibility(View.INVISIBLE);
			line_week.setVisibility(View.INVISIBLE);
			line_month.setVisibility(View.VISIBLE);
		}
		private void disp_week_init() {
			line_sum.setVisibility(View.INVISIBLE);
			line_day.setVisibility(View.INVISIBLE);
			line_week.setVisibility(View.VISIBLE);
			line_month.setVisibility(View.INVISIBLE);
		}
		private void disp_day_init() {
			line_sum.setVisibility(View.INVISIBLE);
			line_day.setVisibility(View.VISIBLE);
			line_week.setVisibility(View.INVISIBLE);
			line_month.setVisibility(View.INVISIBLE);
		}
		private void disp_sum_init() {
			line_sum.setVisibility(View.VISIBLE);
			line_day.setVisibility(View.INVISIBLE);
			line_week.setVisibility(View.INVISIBLE);
			line_month.setVisibility(View.INVISIBLE);
		}
		private void init_view() {

			img_reflash = (ImageView) mainView.findViewById(R.id.img_reflash);
			btn_sum = (LinearLayout) mainView.findViewById(R.id.btn_sum);
			btn_day = (LinearLayout) mainView.findViewById(R.id.btn_day);
			btn_week = (LinearLayout) mainView.findViewById(R.id.btn_week);
			btn_month = (LinearLayout) mainView.findViewById(R.id.btn_month);

			line_sum = (LinearLayout) mainView.findViewById(R.id.line_sum);
			line_day = (LinearLayout) mainView.findViewById(R.id.line_day);
			line_week = (LinearLayout) mainView.findViewById(R.id.line_week);
			line_month = (LinearLayout) mainView.findViewById(R.id.line_month);

			viewPaper = (CustomViewPaper) mainView.findViewById(R.id.cvp1);
			mpageList = new LinkedList<View>();

			// Inflated with no parent because the adapter adds them to the pager itself.
			page1 = getActivity(). getLayoutInflater().inflate(R.layout.page_results_sum, null);
			page2 = getActivity(). getLayoutInflater().inflate(R.layout.page_results_day, null);
			page3 = getActivity(). getLayoutInflater().inflate(R.layout.page_results_week, null);
			page4 = getActivity(). getLayoutInflater().inflate(R.layout.page_results_month, null);

			mpageList.add(page1);
			mpageList.add(page2);
			mpageList.add(page3);
			mpageList.add(page4);
			viewPaper.setAdapter(new CustomPagerAdapter(mpageList));
			
			//统计表格
			txt_total_cycles = (TextView) page1.findViewById(R.id.txt_total_cycles);
			txt_total_time = (TextView) page1.findViewById(R.id.txt_total_time);
			txt_total_round = (TextView) page1.findViewById(R.id.txt_total_round);
			
			list_lastrecord = (ListView) page1.findViewById(R.id.list_lastrecord);
			
			txt_day_cycles = (TextView) page2.findViewById(R.id.txt_day_cycles);
			txt_day_time = (TextView) page2.findViewById(R.id.txt_day_time);
			txt_day_round = (TextView) page2.findViewById(R.id.txt_day_round);
			
			txt_week_cycles = (TextView) page3.findViewById(R.id.txt_week_cycles);
			txt_week_time = (TextView) page3.findViewById(R.id.txt_week_time);
			txt_week_round = (TextView) page3.findViewById(R.id.txt_week_round);
			
			txt_month_cycles = (TextView) page4.findViewById(R.id.txt_month_cycles);
			txt_month_time = (TextView) page4.findViewById(R.id.txt_month_time);
			txt_month_round = (TextView) page4.findViewById(R.id.txt_month_round);

			// This runs before subfunction adds the page listener, so selecting page 0 here does
			// not update the indicator lines.
			viewPaper.setCurrentItem(0);
			// With four pages, a limit of 3 keeps every page within reach of the current one, so
			// no page is destroyed and the fields set above stay attached.
			viewPaper.setOffscreenPageLimit(3);
		}
		/**
		 * Serves a fixed list of views, each of which is also its own page key object.
		 */
		public class CustomPagerAdapter extends PagerAdapter {
			public List<View> mListViews;

			public CustomPagerAdapter(List<View> mListViews) {
				this.mListViews = mListViews;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(mListViews.get(arg1));
			}

			@Override
			public void finishUpdate(View arg0) {
			}

			@Override
			public int getCount() {
				return mListViews.size();
			}

			/**
			 * Adds the view at child index 0 and returns the view itself as the key that
			 * isViewFromObject later compares.
			 */
			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(mListViews.get(arg1), 0);
				return mListViews.get(arg1);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity comparison works because instantiateItem returns the view as its key.
				return arg0 == arg1;
			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {
			}

			/**
			 * Returns null, so the pager saves no adapter state and restoreState has nothing to
			 * restore.
			 */
			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View arg0) {
			}
		}
		
		class postHttp extends Thread {
			public String url = "" ;
			public void run() {
				
				String urlstr = seviceURL + url ;
				
				HttpGet request = new HttpGet(urlstr);
				HttpClient client = new DefaultHttpClient() ;
				HttpResponse response;
				try {
					response = client.execute(request);
					//服务器返回的状态判断
					if(response.getStatusLine().getStatusCode() == 200) {
						String message = EntityUtils.toString(response.getEntity());
						
						if(message.contains("\"status\"")){
							
							try{
								Log.d("postHttp", message );
								
								// Wraps the single reply object in brackets so Gson can read it as
								// a one-element list.
								message = "[" + message + "]" ;
								Type ListType = new TypeToken<ArrayList<statisticalRecordMsg>>(){}.getType();
								Gson gson = new Gson();
								
								ArrayList<statisticalRecordMsg> records = gson.fromJson(message, ListType);
								final statisticalRecordMsg jmsg = records.get(0);
								
								// Skipped once the fragment is detached; the views may only be
								// changed on the UI thread.
								if(getActivity() != null) getActivity(). runOnUiThread(new Runnable(){
									   
									   public void run() {
										   txt_total_cycles.setText( jmsg.total_cycles +"");
											// Integer division that truncates toward zero, e.g.
											// 185 gives 3 and 59 gives 0.
											txt_total_time.setText( jmsg.total_time / 60 +"");
											txt_total_round.setText( jmsg.total_round +"");
											
											txt_day_cycles.setText( jmsg.day_cycles +"");
											txt_day_time.setText( jmsg.day_time / 60 +"");
											txt_day_round.setText( jmsg.day_round +"");
											
											txt_week_cycles.setText( jmsg.week_cycles +"");
											txt_week_time.setText( jmsg.week_time / 60 +"");
											txt_week_round.setText( jmsg.week_round +"");
											
											txt_month_cycles.setText( jmsg.month_cycles +"");
											txt_month_time.setText( jmsg.month_time / 60 +"");
											txt_month_round.setText( jmsg.month_round +"");
											
											// A null lastlRecord throws here and is caught,
											// leaving the previous list adapter in place.
											try {
												ArrayList<lastlrecord> list1 = new ArrayList<lastlrecord>();
												
												for(int i = 0 ; i < jmsg.lastlRecord.length ; i++) {
													list1.add(jmsg.lastlRecord[i]) ;
												}
												ListLastRecordAdapter adapter = new ListLastRecordAdapter( getActivity(), list1);
												list_lastrecord. setAdapter(adapter);
											}
											catch(Exception e) {
												
											}
											//添加累计跳绳和训练时间到资料上
											Fragment_me1. setCountaTime( jmsg.total_cycles , jmsg.total_time / 60 ) ;
											
									   }
									  });
								
							}
							catch(Exception e) {
								// Parse errors and an empty list end here and are only logged,
								// with no toast.
								Log.d("postHttp", e.getMessage() );
							}
							
						}
						
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
}
