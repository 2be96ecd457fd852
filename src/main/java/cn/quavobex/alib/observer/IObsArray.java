package cn.quavobex.alib.observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 数组的数据观察者接口
 * @param <T> 数组对象的类型
 */
public interface IObsArray<T> {

	/**
	 * 设置引用
	 * @param obs 引用对象
	 */
	public void setObserverListener(IObsListener obs);
	
	/**
	 * 添加引用
	 * @param obs 引用对象
	 */
	public void addObserverListener(IObsListener obs);
	
	/**
	 * 移除引用
	 * @param obs 引用对象
	 */
	public void removeObserverListener(IObsListener obs);
	
	/**
	 * 设置数组
	 * @param array 数组
	 */
	public void setList(ArrayList<T> array);
	
	/**
	 * 获取数组
	 * @return
	 */
	public List<T> getList();
	
	/**
	 * 增加集合
	 * @param array
	 */
	public void add(Collection<T> array);
	
	/**
	 * 增加集合
	 * @param array
	 */
	public void add(int index,Collection<T> array);
	
	/**
	 * 增加元素
	 * @param t
	 */
	public void add(T t);
	
	/**
	 * 增加元素
	 * @param t
	 * @param index
	 */
	public void add(int index,T t);
	
	/**
	 * 移除元素
	 * @param t
	 */
	public void remove(T t);
	
	/**
	 * 移除元素
	 * @param index
	 */
	public void remove(int index);
	
}
