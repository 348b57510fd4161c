/*
 * A LiveData that drops setValue and postValue calls whose value equals the current value by ==,
 * so observers are only told about changes.
 */
package me.dradalin.framework.util

import androidx.lifecycle.LiveData

class ChangedLiveData<T> : LiveData<T> {
  constructor() : super()

  constructor(value: T) : this() {
    setValue(value)
  }

  public override fun postValue(value: T) {
    if (value != getValue()) {
      super.postValue(value)
    }
  }

  public override fun setValue(value: T) {
    if (value != getValue()) {
      super.setValue(value)
    }
  }
}
