package kotlinx.android.synthetic.main.audio_fragment.view

import android.view.View
import android.widget.TextView
import vis.smart.apps.wtsappgallery.R

// The views of audio_fragment reached by id name, as the retired Kotlin Android Extensions plugin
// generated them.
val View.tvNoData: TextView get() = findViewById(R.id.tvNoData)
