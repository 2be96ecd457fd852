package cn.quavobex.alib.observer;

/**
 * 观察者. 用于监听对象的变化.当对象发生变化时，将自动执行update函数 *
 * @param <T> 对象类型
 */
public interface IObsListener<T> {
	
	/**
	 * 当引用对象发生改变时，将执行该函数.
	 * @param t 引用对象
	 */
	void update(T t);

}
