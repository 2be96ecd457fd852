/*
 * Inflates the layout whose id a subclass returns from onCreate, keeps it as view and _view, and
 * may attach it to a parent group that is looked up by id or passed in. Each constructor then
 * calls initComp and then initListener, and every form except the resource-id one also calls
 * initData. offset and isDisplay are plain state fields with no behaviour of their own here.
 */
package cn.quavobex.alib.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseComponent {

	protected Activity activity;
	protected Fragment fragment;
	protected View view;
	private View _view;
	private ViewGroup root;
	
	/**
	 * Stays -1 until setOffset is called.
	 */
	private int offset = -1;
	
	private boolean isDisplay = false;
	
	public void bindFragment(Fragment fg){
		this.fragment = fg;
	}
	
	public BaseComponent(Activity ac,int resId){
		this.activity = ac;
		// onCreate runs inside the constructor, before subclass field initializers, so it must not
		// depend on them.
		view = LayoutInflater.from(ac).inflate(onCreate(),null);
		_view = view;
		root = (ViewGroup)ac.findViewById(resId);
		root.addView(_view);
		
		initComp();
		initListener();
	}
	
	public BaseComponent(Activity ac,View parent) {
		// If parent is not a ViewGroup, nothing is set: activity, view and root stay null and no
		// hook runs.
		if(parent instanceof ViewGroup){
			this.activity = ac;
			view = LayoutInflater.from(ac).inflate(onCreate(), null);
			_view = view;
			root = (ViewGroup)parent;
			root.addView(_view);
			
			initComp();
			initListener();
			initData();
		}
	}
	
	public BaseComponent(Activity ac){
		this.activity = ac;
		view = LayoutInflater.from(ac).inflate(onCreate(), null);
		_view = view;
		// No root is set here, so getRoot returns null; the layout params make the view fill
		// whatever container it is later added to.
		_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		initComp();
		initListener();
		initData();
	}
	
	public View findViewById(int id){
		return view.findViewById(id);
	}
	
	public ViewGroup getRoot(){
		return root;
	}
	
	public abstract int onCreate();
	
	public abstract void initListener();
	
	public abstract void initComp();
	
	public abstract void initData();
	
	public View getView(){
		return _view;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public boolean isDisplay() {
		return isDisplay;
	}

	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
}
