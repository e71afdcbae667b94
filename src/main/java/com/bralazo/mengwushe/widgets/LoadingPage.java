/*
 * Covers content while a load runs. It shows a progress bar and loading text, then either
 * collapses to zero height on success or shows a reload button on failure. setLoadfun stores the
 * Load callback and starts the first load at once. refresh and the reload button repeat the same
 * reset: hide the button, restore the loading text and progress bar, restore full height, then
 * call loading(). loadingsuccess and loadingfail end a run.
 */
package com.bralazo.mengwushe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralazo.mengwushe.R;

public class LoadingPage extends LinearLayout {
	private Context _context;
	private LinearLayout _root;
	private ProgressBar _progressbar;
	private Button _reloadbtn;
	private TextView _loadingtext;
	private Load _load;

	public LoadingPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context=context;
		init();
	}
	
	public LoadingPage(Context context) {
		super(context);
		this._context=context;
		init();
	}
	
	private void init(){
		LayoutInflater _inflater=LayoutInflater.from(_context);
		_root=(LinearLayout)_inflater.inflate(R.layout.loadingpage, this);
		_root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		_loadingtext=(TextView) _root.findViewById(R.id.loadingtext);
		_progressbar=(ProgressBar) _root.findViewById(R.id.loadprogressBar);
		_reloadbtn=(Button) _root.findViewById(R.id.reload);
		// Hidden until loadingfail shows it.
		_reloadbtn.setVisibility(View.GONE);
		_reloadbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_reloadbtn.setVisibility(View.GONE);
				_loadingtext.setText(getResources().getString(R.string.pageloading));
				_progressbar.setVisibility(View.VISIBLE);
				// Without a callback the UI is still reset to the loading state, but nothing is
				// loaded.
				if(_load!=null){
        			// Full size is restored because loadingsuccess may have set the height to 0.
        			_root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
					_load.loading();
				}
			}
		});
	}
	
	public void setLoadfun(Load l){
		this._load=l;
		_reloadbtn.setVisibility(View.GONE);
		_loadingtext.setText(getResources().getString(R.string.pageloading));
		_progressbar.setVisibility(View.VISIBLE);
        _root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// l must not be null, since loading() is called on it straight away.
		_load.loading();
	}
	
	public void loadingfail(){
		_reloadbtn.setVisibility(View.VISIBLE);
		_progressbar.setVisibility(View.GONE);
		_loadingtext.setText(getResources().getString(R.string.loadingfail));
	}
	public void refresh(){
		_reloadbtn.setVisibility(View.GONE);
		_loadingtext.setText(getResources().getString(R.string.pageloading));
		_progressbar.setVisibility(View.VISIBLE);
        _root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// Needs setLoadfun to have been called first, because _load is used here without a null
		// check.
		_load.loading();
	}
	
	public void loadingsuccess(){
        // Hides the page by giving it zero height rather than by changing visibility. Any later
        // reload sets MATCH_PARENT again.
        _root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,0));
	}

	public interface Load{
		abstract void loading();
	}
	
}
