/*
 * Lets the user compose and publish a blog post made of a title, body text, an optional category
 * from a spinner and pictures held by the ListPic widget. onCreate restores the saved cookie, init
 * wires the buttons, and initdata loads categories with ServiceUtil.getBlogcategories to fill the
 * spinner behind a default "-1" entry. The commit button checks title and body, builds a form map
 * and sends it with the picture list through ServiceUtil.commitBlog; on success it opens
 * BlogDetailActivity for the returned id and closes. Picked images arrive through onActivityResult
 * and are added to the ListPic.
 */
package com.bralazo.mengwushe.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.adapter.SpinnerAdapter;
import com.bralazo.mengwushe.data.SpinnerData;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.widgets.ListPic;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishBlogActivity extends Activity {  
	private Context context;
	private SharedPreferences sp;
	private EditText _blogedit,_blogtitle;
	private ArrayList<SpinnerData> categorieslist;
	private ListPic _listpic;
	/**
	 * Id of the selected spinner entry: null until categories load and a selection fires, "-1" for
	 * the default entry; in both of those cases no category is sent.
	 */
	private String categoriestype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishblog);
		context = this;
		sp = getSharedPreferences("mengws", Activity.MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", ""));
		init();
		initdata();
	}
	private void init() {
		((LinearLayout)findViewById(R.id.pageback)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_listpic=(ListPic)findViewById(R.id.listpicbirth); 
		_blogedit=(EditText)findViewById(R.id.publishblogcontentedit); 
		_blogtitle=(EditText)findViewById(R.id.publishtitleedit); 
		((LinearLayout)findViewById(R.id.publishblogcontentout)).setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Tapping anywhere in the content area focuses the body editor and asks the input
				// method to show the soft keyboard for it.
				_blogedit.requestFocus();
				_blogedit.setFocusable(true); 
				InputMethodManager inputManager = (InputMethodManager)_blogedit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                inputManager.showSoftInput(_blogedit, 0);  
			}
		}); 
		((LinearLayout)findViewById(R.id.commit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only space characters are stripped before the emptiness check, so a title of
				// spaces is rejected but one of just newlines or tabs passes.
				if(_blogtitle.getText().toString().replace(" ", "").equals("")){
					Toast.makeText(context, getString(R.string.blogtitleempty), Toast.LENGTH_SHORT).show();
				}else if(_blogedit.getText().toString().replace(" ", "").equals("")){
					Toast.makeText(context, getString(R.string.blogcontentempty), Toast.LENGTH_SHORT).show();
				}else{
					HashMap<String,String> map = new HashMap<String, String>();
					// The category key is left out of the form when no real category is chosen.
					if(categoriestype!=null&&!categoriestype.equals("-1")){
						map.put("blogCategory.id", categoriestype);
					}
					// Title and content go out as typed, spaces included; the stripping above only
					// served the check.
					map.put("title", _blogtitle.getText().toString());  
					map.put("appContent", _blogedit.getText().toString()); 
					ServiceUtil.commitBlog(map,_listpic.getPiclist(), new ServiceUtil.ServiceListener(){
						@Override
						public void operationfail() {
						}
						@Override
						public void operation(JSONObject js) {
							try {
								// The picture list is emptied whenever a response is handled,
								// success or not, before the success flag is read.
								_listpic.clear();
								if(js.getBoolean("success")){
									Intent intent = new Intent(PublishBlogActivity.this,BlogDetailActivity.class);
									intent.putExtra("data", js.getString("id"));
									startActivity(intent);
									// Finishing removes the form, so going back from the detail
									// screen doesn't return to the submitted post.
									PublishBlogActivity.this.finish(); 
								}else{
									Toast.makeText(context, "发表失败!", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}
	private void initdata() {
		ServiceUtil.getBlogcategories(new ServiceUtil.ServiceListener(){
			@Override 
			public void operationfail() {
			}
			@Override
			public void operation(JSONObject js) {
				try {
					JSONArray array = js.getJSONArray("blogCategories");
					categorieslist = new ArrayList<SpinnerData>();
					SpinnerData datadefault = new SpinnerData();
					// The default entry sits at position 0 with id "-1", so the spinner's first
					// selection sends no category.
					datadefault.set_id("-1");datadefault.set_name(getString(R.string.defaultspinner));
					categorieslist.add(datadefault);
					for(int i=0;i<array.length();i++){
						JSONObject obj = array.getJSONObject(i);
						SpinnerData data = new SpinnerData();
						data.set_id(obj.getString("id"));
						data.set_name(obj.getString("name"));
						categorieslist.add(data);
					}
					// The spinner gets its adapter and listener only inside this success callback,
					// so categoriestype stays null if the category request fails.
					Spinner _spi = (Spinner) findViewById(R.id.blogtype);  
					SpinnerAdapter adapter = new SpinnerAdapter(categorieslist,context);  
					_spi.setAdapter(adapter);   
					_spi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							SpinnerData data = (SpinnerData)parent.getItemAtPosition(position);
							categoriestype = data.get_id();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
						
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	@Override
	public void onActivityResult(int requestCode , int resultCode , Intent data){
		// Any RESULT_OK result is taken as a picked picture whatever its requestCode; the returned
		// intent must carry a data Uri.
		if (resultCode  == RESULT_OK){
			Uri uri = data.getData();  
			_listpic.addPic(uri);
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}
}
