/*
 * Shows the list of city sites and lets the user pick one, either by tapping the list or by
 * choosing a suggestion in the search box. LoadCitySitesTask reads cities from the local database
 * and fetches them from the server when the table is empty or a refresh was requested, rewriting
 * the table. It then builds both the list adapter and a name array for autocomplete. Either choice
 * stores the city in preferences and starts MainActivity with the name under the 'cityName' extra
 * before finishing. The refresh menu item sets refreshFlag and reruns the task.
 */
package com.valdanor.groupon.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanor.groupon.Groupon;
import com.valdanor.groupon.R;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.models.CitySite;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.service.CitySiteService;
import com.valdanor.groupon.utils.NotificationsUtil;

import java.io.IOException;

public class SwitchCityActivity extends ListActivity{
	public static final String TAG = SwitchCityActivity.class.getSimpleName();
	public static final boolean DEBUG = false;

	private SharedPreferences sp;
	private String cityName;
	private ProgressDialog progressDialog;
	//定义变量
	private ListView citySiteLv;
	private AutoCompleteTextView citySearchActv;
	private TextView cityTitleTv;
	/**
	 * Shared between the background task, which replaces it, and onListItemClick, which indexes
	 * into it by list position.
	 */
	Group<CitySite> citySites;
	private CitySitesAdapter citySitesAdapter;
	/**
	 * Forces the next load to go to the server; cleared only after the fetched list has been
	 * saved, so a failed refresh leaves it set and the next load tries the network again.
	 */
	private boolean refreshFlag=false;

	private ArrayAdapter<String> searchAdapter;
	/**
	 * City names in the same order as citySites, built in the background and used for the
	 * autocomplete suggestions.
	 */
	private String[] csArr;

	/**
	 * 初始化UI
	 **/
	private void initUi(){
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		cityTitleTv = (TextView) findViewById(R.id.city_title); 
		cityName = Preferences.getCityName(sp);
		cityTitleTv.setText(cityName);

		//初始化输入框
		citySearchActv = (AutoCompleteTextView) findViewById(R.id.city_search);
		citySearchActv.setThreshold(1); //从1个汉字开始匹配  
		citySearchActv.setOnItemClickListener(new OnItemClickListener() 
		{ 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{ 
				// The position counts within the currently filtered suggestions, so the name comes
				// from the adapter rather than csArr; after typing one character there may be,
				// say, three matches whose position 0 is not csArr[0].
				cityName = searchAdapter.getItem(position);
				Intent mIntent;
				try {
					// A failure to store is only printed, and MainActivity is still started with
					// the chosen name in the extra.
					Preferences.storeCitySite(sp.edit(), cityName);
				} catch (GrouponException e) {
					e.printStackTrace();
				}
				mIntent = new Intent(SwitchCityActivity.this, MainActivity.class);
				mIntent.putExtra("cityName", cityName);
				startActivity(mIntent);
				finish();			
			}             
		}); 

		citySearchActv.addTextChangedListener(new TextWatcher() { 
			@Override 
			public void onTextChanged(CharSequence s, int start, int before, 
					int count) 
			{ 
			} 
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, 
					int after) 
			{ 
			} 
			@Override 
			public void afterTextChanged(Editable s) 
			{ 
			} 
		}); 


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_city);
		GrouponApplication.getInstance().addActivity(this);

		citySiteLv = (ListView) findViewById(android.R.id.list);
		initUi();
		new LoadCitySitesTask().execute();

	}

	private ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.load_info_dialog_message));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			progressDialog = pd;
		}
		progressDialog.show();
		return progressDialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions map one-to-one onto citySites because the adapter was built over the same
		// group.
		CitySite cs=citySites.get(position);

		cityName=cs.getName();
		Intent mIntent;
		try {
			Preferences.storeCitySite(sp.edit(), cityName);
		} catch (GrouponException e) {
			e.printStackTrace();
		}
		mIntent = new Intent(SwitchCityActivity.this, MainActivity.class);
		mIntent.putExtra("cityName", cityName);
		startActivity(mIntent);
		finish();
	}
	//创建选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is the id that onOptionsItemSelected matches to start a refresh.
		menu.add(0,Menu.FIRST,0,"刷新").setIcon(R.drawable.menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}


	//选项菜单的事件处理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case Menu.FIRST:
		//刷新
			refreshFlag=true;
			new LoadCitySitesTask().execute();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	public class CitySitesAdapter extends ArrayAdapter {
		Group<CitySite> citySites;
		ListView listView;
		LayoutInflater inflater;

		public CitySitesAdapter(Context context, Group<CitySite> citySites, ListView listView) {
			super(context, 0, citySites);
			this.listView=listView;
			this.citySites=citySites;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Count and items are read from the group held by this adapter.
		 */
		public int getCount() {
			return citySites.size();
		}

		public CitySite getItem(int position) {
			return citySites.get(position);
		}

		public long getItemId(int position) {
			return super.getItemId(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position without using convertView; even rows get
			// bg1 and odd rows bg2, so rows 0, 2 and 4 share one background.
			View view = inflater.inflate(R.layout.city_item, null);
			//奇偶行显示不同的背景
			if(position%2==0){
				view.setBackgroundResource(R.drawable.select_city_bg1);
			}else{
				view.setBackgroundResource(R.drawable.select_city_bg2);
			}
			TextView cityNameTv= (TextView) view.findViewById(R.id.city_name);   
			cityNameTv.setText(getItem(position).getName());
			return view;
		}
	}




	//切换城市
	private class LoadCitySitesTask extends AsyncTask<Void, Void, Boolean> {
		public static final String TAG = "SwitchCityTask";

		private Exception mReason;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Adapters are built here on the UI thread from the fields filled by
				// doInBackground.
				citySitesAdapter=new CitySitesAdapter(SwitchCityActivity.this,citySites,citySiteLv);
				citySiteLv.setAdapter(citySitesAdapter);

				searchAdapter = new ArrayAdapter<String>(SwitchCityActivity.this, android.R.layout.simple_dropdown_item_1line, csArr);
				citySearchActv.setAdapter(searchAdapter);
			} else if (mReason != null) {
				NotificationsUtil.ToastReasonForFailure(SwitchCityActivity.this, mReason);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result=false;
			CitySiteService css = new CitySiteService(SwitchCityActivity.this);
			// Opens the writable database before reading the stored cities; getCitys runs outside
			// the try, so its failures are not recorded in mReason.
			css.getWritableDatabase();
			citySites=css.getCitys();

			try {
				// The network fetch happens when nothing is cached, e.g. on first launch with an
				// empty table, or when a refresh was requested; the table is cleared before the
				// new list is saved.
				if(citySites == null || citySites.size() <= 0 || refreshFlag==true){
					GrouponApplication ga = (GrouponApplication) getApplication();
					Groupon groupon = ga.getGroupon();
					citySites = groupon.getCitySites(); 
					css.deleteAll();
					css.saveCitys(citySites);
					refreshFlag=false;
				}

				if(citySites!=null&&citySites.size()>0){
					csArr= new String[citySites.size()];
					for(int i=0;i<citySites.size();i++){
						csArr[i]=citySites.get(i).getName();
					}
					result=true;
				}else{
					// An empty result from both the database and the server is reported through
					// the same catch as other GrouponExceptions.
					throw new GrouponException("城市列表获取失败！");
				}

			} catch (GrouponException e) {
				mReason = e;
			} catch (IOException e) {
				mReason = e;
			} finally {
				// The service is closed whether the load succeeded or failed with one of the
				// caught exceptions.
				css.close();
			}

			return result;

		}
	}
}
