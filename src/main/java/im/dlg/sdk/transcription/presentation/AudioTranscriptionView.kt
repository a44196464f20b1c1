/*
 * Shows a collapsible panel of recognised text under an audio message. It has buttons to change
 * the recognition language, translate, read the text aloud, and expand or collapse the text. Every
 * button forwards to a TranscriptionViewModel. The view model's LiveData state comes back through
 * observeState, which rewrites the text, the language codes, the progress bar, the button states,
 * the arrow rotation and the toggle label. The latest state is kept in a field for the click
 * handlers to read. A TextToSpeech engine is created on the first speech tap and shut down when
 * the view leaves the window.
 */
package im.dlg.sdk.transcription.presentation

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.speech.tts.TextToSpeech
import android.support.constraint.ConstraintLayout
import android.support.transition.TransitionManager
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import im.dlg.sdk.transcription.R
import java.util.Locale
import org.koin.standalone.get

/**
 * tintColor colours the arrow, the speech icon and the toggle label, and the backgrounds behind
 * the translate and language buttons. urlService is handed to the view model once, in init.
 */
class AudioTranscriptionView(context: Context, tintColor: Int, urlService: TranscriptionView.UrlService) : LinearLayout(context), TranscriptionView, org.koin.standalone.KoinComponent {

  /**
   * These references are kept only so onDetachedFromWindow can cancel the animations. Each new
   * animation replaces the previous reference, so only the last one started is cancelled.
   */
  private var buttonAnimator: ViewPropertyAnimator? = null
  private var arrowAnimator: ViewPropertyAnimator? = null

  /**
   * Null until the first tap on the speech button, and null again after the view is detached.
   */
  private var tts: TextToSpeech? = null

  /**
   * The last state delivered by the view model, or null before the first one arrives. Click
   * handlers read this field rather than the views.
   */
  private var state: TranscriptionViewState? = null

  // Resolved lazily from the Koin container
  private val viewModel: TranscriptionViewModel by lazy {
    // The module declares the view model with factory, so each AudioTranscriptionView gets its own
    // instance.
    get<TranscriptionViewModel>()
  }

  // The activity under the context, which may be a wrapped or themed one
  private val lifecycleOwner = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
      .firstOrNull { it is LifecycleOwner } as LifecycleOwner?

  private val listBtnAdminLay: List<View> by lazy {
    // The four buttons that are dimmed and disabled together while progress is shown. The list is
    // built on first use, after the layout has been inflated.
    listOf(
        findViewById<TextView>(R.id.translateBtn),
        findViewById<ImageButton>(R.id.speechToTextBtn),
        findViewById<TextView>(R.id.changeLangTextBtn),
        findViewById<RelativeLayout>(R.id.transcriptionBtn)
    )
  }

  init {

    // State can be observed only with a lifecycle owner, so inflation, the observer and every
    // click listener depend on finding one.
    if (lifecycleOwner != null) {
      layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
      LayoutInflater.from(context).inflate(R.layout.transcription_layout, this, true)
      observeState()
      initChangeLangButton()
      initTranscriptionButton()
      initTranslateButton()
      initSpeechButton()
    }
    viewModel.setUrlService(urlService)
    // The translate and language buttons get white icons and white text over backgrounds tinted
    // with tintColor. The arrow, the speech icon and the toggle label take tintColor directly.
    tintIcons(listOf(findViewById(R.id.translateBtn), findViewById(R.id.changeLangTextBtn)), ContextCompat.getColor(context, R.color.white))
    tintIcons(listOf(findViewById(R.id.arrowUpBtn), findViewById(R.id.speechToTextBtn)), tintColor)
    setTextColors(listOf(findViewById(R.id.transcriptionText)), tintColor)
    setTextColors(listOf(findViewById(R.id.changeLangTextBtn), findViewById(R.id.translateBtn)), ContextCompat.getColor(context, R.color.white))
    tintButtons(listOf(findViewById(R.id.translateBtn), findViewById(R.id.changeLangTextBtn)), tintColor)
  }

  /**
   * This is the translation when one is displayed, because observeState writes state.currentText
   * into this view.
   */
  fun getCurrentText(): String {
    return findViewById<TextView>(R.id.convertedTextContent).text.toString()
  }

  /**
   * Only the text body is shown or hidden here. The buttons and the arrow follow the view model's
   * state instead.
   */
  override fun setExpandedTranscriptionContainer(expanded: Boolean) {
    findViewById<TextView>(R.id.convertedTextContent).visibility = if (expanded) View.VISIBLE else View.GONE
  }

  /**
   * The first tap builds the engine, which speaks once it has initialised. Later taps either stop
   * speech in progress, or set the language again and speak, so a language change made between
   * taps is picked up.
   */
  private fun initSpeechButton() {
    findViewById<ImageButton>(R.id.speechToTextBtn).setOnClickListener {
      val speech = tts
      if (speech != null) {
        if (speech.isSpeaking) {
          speech.stop()
        } else {
          val text = findViewById<TextView>(R.id.convertedTextContent).text.toString()
          // The translation's language is used while the shown text is translated, and the
          // recognition language otherwise.
          tts?.setLanguage(Locale.forLanguageTag(if (state?.isTextTranslated == true) state?.currentTranslateLocale?.locale else state?.currentTranscriptionLocale?.locale))
          speak(text)
        }
      } else {
        // The text is captured at tap time. initTts speaks that captured text after initialising,
        // even if the shown text changes in the meantime.
        val text = findViewById<TextView>(R.id.convertedTextContent).text.toString()
        initTts(text, if (state?.isTextTranslated == true) state?.currentTranslateLocale?.locale else state?.currentTranscriptionLocale?.locale)
      }
    }
  }

  private fun initTranslateButton() {
    findViewById<TextView>(R.id.translateBtn).setOnClickListener { viewModel.onTranslateClicked() }
  }

  private fun initTranscriptionButton() {
    findViewById<RelativeLayout>(R.id.transcriptionBtn).setOnClickListener {
      // Once text has been loaded, the button only toggles expansion. Before that, it asks for a
      // transcription.
      if (state?.isInit == true) {
        viewModel.setExpanded(!(state?.isExpandedTranscription ?: true))
        return@setOnClickListener
      }
      // The 175 ms transition targets only the text view, so only changes to convertedTextContent
      // are animated.
      TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.transcriptionLay), android.support.transition.AutoTransition().setDuration(175).addTarget(findViewById<TextView>(R.id.convertedTextContent)))
      viewModel.refreshTranscription()
    }
  }

  private fun initChangeLangButton() {
    findViewById<TextView>(R.id.changeLangTextBtn).text = state?.currentTranscriptionLocale?.code

    findViewById<TextView>(R.id.changeLangTextBtn).setOnClickListener {
      viewModel.onLanguageClicked()
    }
  }

  /**
   * The engine initialises asynchronously. The listener sets the requested language and speaks
   * only when that language has data and is supported; otherwise it logs the problem and stays
   * silent.
   */
  private fun initTts(text: String, request: String?) {
    tts = TextToSpeech(context, TextToSpeech.OnInitListener { p0 ->
      if (p0 == TextToSpeech.SUCCESS) {
        val result = tts?.setLanguage(Locale.forLanguageTag(request))
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
          Log.e("error", "This Language is not supported")
        } else {
          speak(text)
        }
      } else {
        Log.e("error", "Initilization Failed!")
      }
    })
  }

  /**
   * QUEUE_FLUSH drops anything still queued. From Lollipop on, the four-argument overload with an
   * utterance id is used; the three-argument one is used on older versions.
   */
  private fun speak(text: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
    } else {
      tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
    }
  }

  // Prefers whichever progress bar is already shown, otherwise the one matching the expanded state
  private fun getProgressBar(): ProgressBar {
    // Example: progress starts in the buttons row, then a state arrives that is expanded with
    // isVisibleProgress false. The buttons-row bar is still visible, so it is the bar that gets
    // hidden.
    return (when {
      findViewById<ProgressBar>(R.id.transcriptionContainerProgressBar).visibility == View.VISIBLE -> findViewById<ProgressBar>(R.id.transcriptionContainerProgressBar)
      findViewById<ProgressBar>(R.id.transcriptionBtnsProgressBar).visibility == View.VISIBLE -> findViewById<ProgressBar>(R.id.transcriptionBtnsProgressBar)
      state?.isExpandedTranscription == true -> findViewById<ProgressBar>(R.id.transcriptionContainerProgressBar)
      else -> findViewById<ProgressBar>(R.id.transcriptionBtnsProgressBar)
    })
  }

  private fun setEnabledAllTranscriptionBtns(isEnabled: Boolean?) {
    listBtnAdminLay.forEach {
      animateButton(it, isEnabled)
    }
  }

  /**
   * A null flag disables the view. Enabled views fade to full opacity and disabled ones to 0.3,
   * over 175 ms.
   */
  private fun animateButton(view: View, isEnabled: Boolean?) {
    view.isEnabled = isEnabled ?: false
    buttonAnimator = view.animate().alpha(if (isEnabled == true) 1f else 0.3f).setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator()).setDuration(175)
  }

  /**
   * The separator becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
   */
  private fun setVisibilityTranscriptionViews(isVisibility: Boolean) {
    TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.transcriptionLay),
        android.support.transition.AutoTransition().setDuration(175)
            .setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator()))

    findViewById<TextView>(R.id.translateBtn).visibility = if (isVisibility) View.VISIBLE else View.GONE
    findViewById<TextView>(R.id.translateBtn).isEnabled = isVisibility
    findViewById<ImageButton>(R.id.speechToTextBtn).visibility = if (isVisibility) View.VISIBLE else View.GONE
    findViewById<ImageButton>(R.id.speechToTextBtn).isEnabled = isVisibility
    findViewById<View>(R.id.separatorBeforeTranscription).visibility = if (isVisibility) View.VISIBLE else View.INVISIBLE
  }

  /**
   * Drawables are mutated before tinting, so other views sharing the same resource keep their
   * colour. For a TextView only the left compound drawable is tinted, the other three are cleared,
   * and the drawable keeps its existing bounds.
   */
  private fun tintIcons(views: List<View>, colorInt: Int) {
    views.forEach { view ->
      when (view) {
        is ImageView -> {
          view.drawable?.mutate()?.let {
            DrawableCompat.setTint(it, colorInt)
            view.setImageDrawable(it)
          }
        }
        is TextView -> {
          view.compoundDrawables[0]?.mutate()?.let {
            DrawableCompat.setTint(it, colorInt)
            view.setCompoundDrawables(it, null, null, null)
          }
        }
      }
    }
  }

  /**
   * From Lollipop on, the background must be a RippleDrawable with a gray_oval_drawable layer, and
   * that layer's GradientDrawable gets the colour. Below Lollipop, it must be a StateListDrawable,
   * and its second child is tinted. Any other background makes a cast yield null and leaves the
   * button unchanged.
   */
  private fun tintButtons(views: List<TextView>, colorInt: Int) {
    views.forEach {
      when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
          val unwrappedDrawable = it.background.mutate()
          val rippleDrawable = unwrappedDrawable as? RippleDrawable

          val drawableItemGray = rippleDrawable
              ?.findDrawableByLayerId(R.id.gray_oval_drawable)

          val shapeDrawablePressedGray = drawableItemGray?.let {
            drawableItemGray.mutate() as? GradientDrawable
          }
          shapeDrawablePressedGray?.setTint(colorInt)
        }
        else -> {

          val stateListDrawable = it.background.mutate() as? StateListDrawable
          val stateContainerState = stateListDrawable?.constantState as? DrawableContainer.DrawableContainerState

          val childrenList = stateContainerState?.children
          val solidColorGrayDrawable = childrenList?.get(1) as? GradientDrawable

          solidColorGrayDrawable?.let { DrawableCompat.setTint(solidColorGrayDrawable, colorInt) }
        }
      }
    }
  }

  private fun setTextColors(views: List<TextView>, tintColor: Int) {
    views.forEach {
      it.setTextColor(tintColor)
    }
  }

  private fun observeState() {
    // The !! relies on init calling this only after a lifecycle owner was found. The observer
    // receives updates only while that owner is active.
    viewModel.getState().observe(lifecycleOwner!!, Observer { state ->
      if (state == null) return@Observer
      this.state = state
      findViewById<TextView>(R.id.convertedTextContent).text = state.currentText
      // Each code is written only when it differs from the shown text, so an unchanged code leaves
      // the TextView untouched.
      if (findViewById<TextView>(R.id.translateBtn).text != state.currentTranslateLocale.code) findViewById<TextView>(R.id.translateBtn).text = state.currentTranslateLocale.code
      if (findViewById<TextView>(R.id.changeLangTextBtn).text != state.currentTranscriptionLocale.code) {
        findViewById<TextView>(R.id.changeLangTextBtn).text = state.currentTranscriptionLocale.code
      }
      // The bar is picked before its visibility changes, so hiding acts on whichever bar is
      // currently showing.
      getProgressBar().visibility = if (state.isVisibleProgress) View.VISIBLE else View.GONE
      setEnabledAllTranscriptionBtns(!state.isVisibleProgress)
      // Collapsing the panel stops any speech in progress.
      if (!state.isExpandedTranscription) tts?.stop()
      setVisibilityTranscriptionViews(state.isExpandedTranscription)
      animateArrow(state.isExpandedTranscription)
      setTextConvertedTextBtn(state.isExpandedTranscription)
    })
  }

  private fun animateArrow(isVisible: Boolean) {
    // The arrow points to 0° when expanded and 180° when collapsed, turning over 300 ms.
    arrowAnimator = findViewById<ImageView>(R.id.arrowUpBtn).animate().rotation(if (isVisible) 0f else 180f).setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator()).setDuration(300)
  }

  private fun setTextConvertedTextBtn(isVisible: Boolean) {
    findViewById<TextView>(R.id.transcriptionText).setText(if (isVisible) R.string.dialog_holder_transcription_hide_button
    else
      R.string.dialog_holder_transcription_button)

  }

  override fun setOnUpdateListener(updateListener: TranscriptionView.UpdateListener) {
    viewModel.setUpdateListener(updateListener)
  }

  /**
   * Only speech is stopped here; the panel's visibility is left as it is.
   */
  override fun hideTranscription() {
    if (tts?.isSpeaking == true) {
      tts?.stop()
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // The last button and arrow animations are cancelled, and the speech engine is released.
    buttonAnimator?.cancel()
    arrowAnimator?.cancel()
    // the engine is made again by the next tap on the speech button
    tts?.shutdown()
    tts = null
  }

  companion object {

  }
}
