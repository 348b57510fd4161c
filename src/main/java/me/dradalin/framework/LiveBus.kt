/*
 * Routes values to observers by Java class: each class maps to one shared BusLiveData, created on
 * first request, which the reified helpers look up from the type argument. BusLiveData counts
 * every set and post in a version number, and each observer is wrapped so it ignores the value
 * LiveData replays on attach. Sticky observers get the stored sticky value in that replay instead.
 * Forever wrappers are kept by original observer so they can be removed.
 */
package me.dradalin.framework

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap

object LiveBus {
    private val map: ConcurrentHashMap<Class<*>, BusLiveData<*>> by lazy { ConcurrentHashMap<Class<*>, BusLiveData<*>>() }

    /**
     * Kotlin's getOrPut on a ConcurrentMap uses putIfAbsent, so racing first calls for one class
     * end up with the same instance.
     */
    fun <T> with(clazz: Class<T>): BusLiveData<T> =
        map.getOrPut(clazz) { BusLiveData<T>() } as BusLiveData<T>

    inline fun <reified T> with(): BusLiveData<T> = with(T::class.java)

    inline fun <reified T> post(value: T) = with<T>().postValue(value)
    inline fun <reified T> set(value: T) = with<T>().setValue(value)
    inline fun <reified T> observe(owner: LifecycleOwner, noinline observer: (value: T) -> Unit) = with<T>().observe(owner, Observer { observer(it) })
    inline fun <reified T> observeForever(noinline observer: (value: T) -> Unit) = with<T>().observeForever(Observer { observer(it) })

    class BusLiveData<T> : MutableLiveData<T>() {

        private var mStickyValue: T? = null
        // Starts at -1, so a wrapper created before any value has mLastVersion -1, and the first
        // set, which raises this to 0, is delivered.
        private var mVersion = -1
        private val mForeverWrappers = HashMap<Observer<in T>, Observer<in T>>()

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            super.observe(owner, ObserverStickyWrapper(observer, this, false))
        }

        override fun observeForever(observer: Observer<in T>) {
            super.observeForever(ObserverStickyWrapper(observer, this, false).also { mForeverWrappers[observer] = it })
        }

        override fun removeObserver(observer: Observer<in T>) {
            // Callers pass their own observer, but LiveData only knows the wrapper; the argument
            // itself is used when no forever wrapper was stored for it.
            val wrapper: Observer<in T> = mForeverWrappers.remove(observer) ?: observer
            super.removeObserver(wrapper)
        }

        override fun setValue(value: T) {
            mVersion++
            super.setValue(value)
        }


        override fun postValue(value: T) {
            mVersion++
            super.postValue(value)
        }

        fun observeSticky(owner: LifecycleOwner, observer: Observer<in T>) {
            super.observe(owner, ObserverStickyWrapper(observer, this, true))
        }

        fun observeStickyForever(observer: Observer<in T>) {
            super.observeForever(ObserverStickyWrapper(observer, this, true).also { mForeverWrappers[observer] = it })
        }

        /**
         * Sets the value. If there are active observers, the value will be dispatched to them and each
         * observer will decide whether to handle it or not based on its Lifecycle state.
         * <p>
         *
         * @param value The new value
         */
        fun setStickyValue(value: T) {
            mStickyValue = value
            setValue(value)
        }

        fun postStickyValue(value: T) {
            mStickyValue = value
            this.postValue(value)
        }

        fun clearStickyValue() {
            mStickyValue = null
        }

        // Ignores values set before subscribing; sticky observers receive the sticky value instead.
        private class ObserverStickyWrapper<T>(val observer: Observer<in T>, val liveData: BusLiveData<*>, val sticky: Boolean) : Observer<T> {
            private var mLastVersion: Int = liveData.mVersion

            override fun onChanged(t: T?) {
                // After three sets mVersion is 2, and a new wrapper starts at 2, so the replay on
                // attach is skipped; the next set raises mVersion to 3 and gets through.
                if (mLastVersion >= liveData.mVersion) {
                    if (sticky && liveData.mStickyValue != null) {
                        observer.onChanged(liveData.mStickyValue as T)
                    }
                    return
                }
                mLastVersion = liveData.mVersion
                observer.onChanged(t)
            }
        }
    }

}
