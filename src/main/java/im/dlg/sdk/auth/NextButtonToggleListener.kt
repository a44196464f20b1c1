package im.dlg.sdk.auth

import android.support.design.widget.FloatingActionButton
import android.widget.CompoundButton

// Enables the next button and dims it according to the checked state
internal class NextButtonToggleListener(private val nextButton: FloatingActionButton) : CompoundButton.OnCheckedChangeListener {

  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    nextButton.isEnabled = isChecked
    nextButton.alpha = if (isChecked) 1.0f else 0.5f
  }
}
