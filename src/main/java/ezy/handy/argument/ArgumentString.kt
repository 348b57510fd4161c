package ezy.handy.argument

import android.app.Activity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String intent extra of an activity, keyed by the property name; reads "" when the extra is absent.
 */
class ArgumentString : ReadWriteProperty<Activity, String> {

    override fun getValue(thisRef: Activity, property: KProperty<*>): String {
        return thisRef.intent?.getStringExtra(property.name) ?: ""
    }

    override fun setValue(thisRef: Activity, property: KProperty<*>, value: String) {
        thisRef.intent.putExtra(property.name, value)
    }
}
