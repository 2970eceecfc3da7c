/*
 * Shows a dialog with the name, path, size and MIME type of one media item. newInstance stores the
 * Media as a Serializable in the fragment arguments, onCreate reads it back into media, and
 * onCreateView fills the text views from it. The OK button only dismisses the dialog.
 */
package vis.smart.apps.wtsappgallery.ui.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.gallery.entity.Media

class InfoDialogFragment : DialogFragment() {

    private var media: Media? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The fragment keeps its arguments across recreation, so the item is read back from
            // them here rather than from savedInstanceState.
            media = it.getSerializable(ARG_MEDIA) as Media?

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_info, container, false)

        view.findViewById<Button>(R.id.btnOk).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvName).text = media?.fileName
        view.findViewById<TextView>(R.id.tvPath).text = "File Path: \"${media?.url}\""
        // Size and type are looked up through Utils only when both media and its url are non-null.
        view.findViewById<TextView>(R.id.tvFileSize).text =
            "File Size: ${media?.url?.let { Utils.getFileSize(it) }}"
        view.findViewById<TextView>(R.id.tvFileType).text =
            "File Type: ${media?.url?.let { Utils.getFileMimeType(it) }}"

        return view
    }

    companion object {

        private const val ARG_MEDIA = "media"


        @JvmStatic
        fun newInstance(media: Media) =
            InfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_MEDIA, media)

                }
            }
    }
}
