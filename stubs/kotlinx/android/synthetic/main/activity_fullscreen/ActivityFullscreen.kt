// Stand-in for the views that the Kotlin Android Extensions plugin made from the layout
// activity_fullscreen; that plugin can't run in this Maven build. Each view is found by its id.
package kotlinx.android.synthetic.main.activity_fullscreen

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import me.jalderex.pubgplayzone.R

/**
 * Looks up the view on every access; the plugin caches views per activity.
 */
val Activity.start_button: Button get() = findViewById(R.id.start_button)!!
val Activity.stop_button: Button get() = findViewById(R.id.stop_button)!!
val Activity.plus_button: Button get() = findViewById(R.id.plus_button)!!
val Activity.minus_button: Button get() = findViewById(R.id.minus_button)!!
val Activity.text_circle: TextView get() = findViewById(R.id.text_circle)!!
val Activity.text_time: TextView get() = findViewById(R.id.text_time)!!
