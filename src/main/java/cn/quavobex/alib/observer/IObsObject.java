package cn.quavobex.alib.observer;

/**
 * 对象的数据观察者接口
 * @param <T> 类型
 */
public interface IObsObject<T>{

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
	 * 添加带Key的引用
	 * @param key 用来识别引用的标识
	 * @param obs 引用对象
	 */
	public void addObserverListener(Object key,IObsListener obs);
	
	/**
	 * 移除引用
	 * @param obs 引用对象
	 */
	public void removeObserverListener(IObsListener obs);
	
	/**
	 * Removes a listener registered with addObserverListener(key, obs); pass the same key that was
	 * used when adding it.
	 */
	public void removeObserverListener(Object key,IObsListener obs);
	
	/**
	 * 设置对象
	 * @param object 对象
	 */
	public void setObject(T object);
	
	/**
	 * 获取对象
	 * @return
	 */
	public T getObject();
}
