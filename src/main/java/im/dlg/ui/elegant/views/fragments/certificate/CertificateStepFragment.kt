package im.dlg.ui.elegant.views.fragments.certificate

/**
 * The sign-in step by client certificate, as a step of the sign-in screen.
 */
open class CertificateStepFragment : CertificateFragment()
