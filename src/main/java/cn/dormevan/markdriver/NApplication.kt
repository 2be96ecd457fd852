/*
 * Application class that, after the base App setup, initializes SharedPrefManager with the
 * application context, then installs MultiDex.
 */
package cn.dormevan.markdriver

import android.support.multidex.MultiDex

import cn.dormevan.markdriver.base.App
import cn.dormevan.markdriver.manage.SharedPrefManager

class NApplication : App(){

    override fun onCreate() {
        super.onCreate()
        //初始化内置存储
        SharedPrefManager.init(this.applicationContext)
        MultiDex.install(this)
    }
}
