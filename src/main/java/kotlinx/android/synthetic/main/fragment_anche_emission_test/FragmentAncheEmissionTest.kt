package kotlinx.android.synthetic.main.fragment_anche_emission_test

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jallalor.mds.hjgc100.R

/**
 * The Kotlin synthetic views of layout fragment_anche_emission_test, written by hand as this build
 * generates none: each view found in the fragment's view by its id.
 */
val Fragment.tvUpdate: TextView get() = requireView().findViewById<TextView>(R.id.tvUpdate)!!
val Fragment.tvFinishCheck: TextView get() = requireView().findViewById<TextView>(R.id.tvFinishCheck)!!
val Fragment.rvDataStream: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rvDataStream)!!
