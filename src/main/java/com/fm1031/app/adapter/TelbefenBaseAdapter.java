/*
 * Generic base for list adapters: it holds the context, a mutable data list and shared
 * image-loading settings, and subclasses supply getView. Count and item lookup read the list
 * directly, and all add, remove and set methods change that same list in place without notifying
 * the adapter, so callers must call notifyDataSetChanged afterwards for the list view to refresh.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TelbefenBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	
	/**
	 * The caller's list is stored by reference, so changes made through either side show up in the
	 * other.
	 */
	protected List<T> dataList;
	
	/**
	 * Default animation listener and display options, shared by subclasses and replaceable through
	 * the setters below.
	 */
	protected ImageLoadingListener imageShowAnimate = ImageAnimateDisplayFactory.getInstance(1);
	
	protected DisplayImageOptions displayOptions = ImageDisplayOptionFactory.getInstance(1);
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public TelbefenBaseAdapter(Context context, List<T> data) {
		this.mContext = context;
		this.dataList = data;
	}

	public TelbefenBaseAdapter(Context context) {
		// Starts with an empty ArrayList so items can be added later.
		this(context, new ArrayList<T>());
	}

	public void setImageLoadAnimate(ImageLoadingListener imageLoadingListener){
		// Affects only rows bound after this call.
		this.imageShowAnimate = imageLoadingListener; 
	}
	
	public void setImageLoadOption(DisplayImageOptions options){
		this.displayOptions = options;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	/**
	 * 获取数据列表
	 * 
	 * @return
	 */
	public List<T> getData() {
		// Returns the internal list itself, not a copy.
		return this.dataList;
	}

	/**
	 * 添加单条数据
	 * 
	 * @param data
	 */
	public void addData(T data) {
		this.dataList.add(data);
	}

	/**
	 * 添加多条数据
	 * 
	 * @param data
	 */
	public void addData(Collection<T> data) {
		this.dataList.addAll(data);
	}

	/**
	 * 
	 * 描述：添加数据到某一个位置
	 *
	 * @param index
	 * @param data
	 */
	public void addData(int index, Collection<T> data) {
		// Behaves the same as addItems.
		this.dataList.addAll(index, data);
	}

	/**
	 * 移除多条数据
	 * 
	 * @param data
	 */
	public void removeData(Collection<T> data) {
		// Removes every element equal to any element in data.
		this.dataList.removeAll(data);
	}

	/**
	 * 删除所有条数据
	 */
	public void removeAll() {
		this.dataList.clear();
	}

	public void remove(T data) {
		this.dataList.remove(data);
	}

	/**
	 * 移除某条数据
	 * 
	 * @param index
	 */
	public void remove(int index) {
		this.dataList.remove(index);
	}

	/**
	 * 
	 * 描述：获取子数据列表
	 *
	 * @param fromIndex
	 * @param count
	 * @return
	 */
	public List<T> subData(int fromIndex, int count) {
		// Returns a view backed by the list, ending at fromIndex + count; e.g. (2, 3) covers
		// indexes 2 to 4 and throws if the list has fewer than 5 items.
		return this.dataList.subList(fromIndex, fromIndex + count);
	}

	/**
	 * 修改某一条数据
	 * 
	 * @param index
	 * @param data
	 */
	public void setItem(int index, T data) {
		this.dataList.set(index, data);
	}

	/**
	 * 添加某一条数据
	 * 
	 * @param index
	 * @param data
	 */
	public void addItem(int index, T data) {
		this.dataList.add(index, data);
	}

	/**
	 * 添加多条数据到某一个位置
	 * 
	 * @param index
	 * @param data
	 */
	public void addItems(int index, Collection<T> data) {
		this.dataList.addAll(index, data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.dataList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public T getItem(int position) {
		T obj = null;
		// Throws IndexOutOfBoundsException when position is out of range.
		obj = this.dataList.get(position);
		return obj;
	}

}
