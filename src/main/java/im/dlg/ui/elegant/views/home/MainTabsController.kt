/*
 * Builds the home screen's tab page and lays a full-screen reveal overlay, holding a floating
 * action menu, over the activity's main container. onCreate inflates the overlay, wires a touch
 * listener and a tab callback, and calls addFloatingButtons to fill the menu. handleFabClick then
 * opens or closes the overlay with a circular reveal centred on the container's bottom-right
 * corner. The shared flag menuClosed decides which way the next toggle goes and is read by the
 * touch listener, onBackPressed and onPause, so each of them acts only while the overlay is open.
 * Each opening also loads favourite dialog avatars into the menu, up to six entries in all.
 */
package im.dlg.ui.elegant.views.home

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.getbase.floatingactionbutton.FloatingActionButton
import im.dlg.core.viewmodel.DialogGroup
import im.dlg.core.viewmodel.DialogItem
import im.dlg.runtime.platform.AppContextProvider
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.controllers.fragment.ContentFragment
import im.dlg.sdk.controllers.activity.DialogMainActivity
import im.dlg.sdk.controllers.activity.controllers.MainPhoneController
import im.dlg.sdk.controllers.group.CreateGroupActivity
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.util.DrawableUtils
import im.dlg.sdk.util.Messengers as DialogSDKMessenger
import im.dlg.sdk.view.AvatarView
import im.dlg.sdk.view.adapters.HomePagerAdapter
import im.dlg.ui.elegant.R
import im.dlg.ui.elegant.animation.ExpandCollapseHelper
import im.dlg.ui.elegant.views.FloatingActionMenu
import im.dlg.ui.elegant.views.fragments.DialogSearchFragment
import im.dlg.ui.elegant.views.fragments.calls.CallHistoryFragment
import io.codetail.animation.ViewAnimationUtils
import io.codetail.widget.RevealFrameLayout
import kotlin.properties.Delegates

class MainTabsController(activity: DialogMainActivity) : MainPhoneController(activity) {

    /**
     * Inflated in onCreate; it is made visible when an opening reveal starts, and set to GONE when
     * a closing one ends or on pause.
     */
    private var compositeView: RevealFrameLayout by Delegates.notNull()
    /**
     * These notNull delegates throw if read before onCreate assigns them, and onCreate returns
     * before assigning them when the messenger is not authorized.
     */
    private var activityRootView: FrameLayout by Delegates.notNull()
    private var container: FrameLayout by Delegates.notNull()
    private var menuMultipleActions: FloatingActionMenu by Delegates.notNull()
    /**
     * True while the overlay is hidden; toggleReveal flips it right after starting an animation,
     * not when the animation ends.
     */
    private var menuClosed = true

    /**
     * The tab content is the search fragment from createInviteFragment, which carries the invite
     * URL.
     */
    override fun getContentFragment(): ContentFragment {
        return createInviteFragment()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Unauthorized sessions stop after the base setup, so the overlay, menu and tab callback
        // are never built.
        if (!DialogSDKMessenger.messenger().isAuthorized) {
            return
        }

        dialogHost.setFastMode(true)

        activity.setStatusBarTransparent(toolbar)

        with(style) {
            val content = R.drawable.ic_plus_white_24dp
            this.setFabIcon(content)
        }

        activityRootView = activity.findViewById(R.id.main_container) as FrameLayout

        // Inflated without a parent, so its layout params come only from the addView call below.
        compositeView = (activity.layoutInflater.inflate(R.layout.view_compose_reveal, null) as RevealFrameLayout)

        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        // setMargins takes pixels, so the overlay starts 75 px below the top of the root
        // container.
        params.setMargins(0, 75, 0, 0)
        activityRootView.addView(compositeView, params)
        container = compositeView.findViewById(R.id.bg_container_view) as FrameLayout
        // Touches on the overlay background close an open menu and are consumed; while the menu is
        // closed this returns false and the touch passes on.
        container.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (!menuClosed) {
                    //collapses fab menu
                    toggleReveal(null)
                    return true
                }

                return false
            }
        })

        addFloatingButtons()
        // Only onTabSelected does work: it takes the title at index tab.position from the pager adapter's
        // titles, and the cast requires that adapter to be a HomePagerAdapter. onTabUnselected and onTabReselected
        // are empty.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                //set title based on selected tab
                val toolbar = this@MainTabsController.toolbar
                val titles = (this@MainTabsController.pagerAdapter as HomePagerAdapter).getTitles()
                toolbar.title = titles[tab.position]
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

    }

    /**
     * Each call creates a new FloatingActionMenu, stores it in menuMultipleActions and adds it to
     * the overlay container. The stored menu must be in place before configureFab runs, because
     * configureFab adds its buttons to menuMultipleActions. The menu gets a labelled new-message
     * button, then new-group and new-channel buttons.
     */
    private fun addFloatingButtons() {

        menuMultipleActions = FloatingActionMenu(activity)
        val fabNewGroup = FloatingActionButton(activity)
        val fabNewChannel = FloatingActionButton(activity)
        val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Anchored bottom-end with 10 dp margins, near the corner that toggleReveal uses as the
        // reveal centre.
        params.gravity = Gravity.BOTTOM or Gravity.END
        params.rightMargin = DisplayUtils.dpToPx(10f)
        params.bottomMargin = DisplayUtils.dpToPx(10f)

        val container = container

        with(menuMultipleActions) {
            setLabelsStyle(R.style.LabelsStyle)

            addLabeledButton(resources.getString(R.string.new_message), (View.OnClickListener {
                it: View -> activity.startActivity(ConversationIntents.createNewMessageIntent(AppContextProvider.getContext()))
            }))
            this.layoutParams = params

            container.addView(this)
        }

        configureFab(fabNewGroup, R.string.main_fab_new_group, R.drawable.ic_group,
                 (View.OnClickListener {
                     it: View ->
                     val context: Context = activity
                     // Each extra is put by its runtime type. For example, "group_type" to 0
                     // matches the Int branch, so CreateGroupActivity receives an int extra of 0
                     // here and 1 from the channel button.
                     val extras = arrayOf<Pair<String, Any?>>("group_type" to 0)
                     val intent = Intent(context, CreateGroupActivity::class.java)
                     for (extra in extras) {
                         when (extra.second) {
                             is String -> intent.putExtra(extra.first, extra.second as String)
                             is Int -> intent.putExtra(extra.first, extra.second as Int)
                             is Long -> intent.putExtra(extra.first, extra.second as Long)
                             is Byte -> intent.putExtra(extra.first, extra.second as Byte)
                             else -> {
                                 // unsupported extra type: the activity is not started
                                 Log.e(CreateGroupActivity::class.java.toString(), "Undefined extras type ${extra.second}")
                                 // Returning from the listener here skips startActivity for the
                                 // whole click.
                                 return@OnClickListener
                             }
                         }
                     }
                     context.startActivity(intent)
                 }))

        configureFab(fabNewChannel, R.string.main_fab_new_channel, R.drawable.ic_channel,
                 (View.OnClickListener {
                     it: View ->
                     val context: Context = activity
                     val extras = arrayOf<Pair<String, Any?>>("group_type" to 1)
                     val intent = Intent(context, CreateGroupActivity::class.java)
                     for (extra in extras) {
                         when (extra.second) {
                             is String -> intent.putExtra(extra.first, extra.second as String)
                             is Int -> intent.putExtra(extra.first, extra.second as Int)
                             is Long -> intent.putExtra(extra.first, extra.second as Long)
                             is Byte -> intent.putExtra(extra.first, extra.second as Byte)
                             else -> {
                                 // unsupported extra type: the activity is not started
                                 Log.e(CreateGroupActivity::class.java.toString(), "Undefined extras type ${extra.second}")
                                 return@OnClickListener
                             }
                         }
                     }
                     context.startActivity(intent)
                 }))
    }

    /**
     * Sets the title from a string resource and tints the icon with the SDK style's accent colour.
     * The listener is set on the button and also passed with the button to the menu's addButton.
     */
    private fun configureFab(fab: FloatingActionButton, labelText: Int, icon: Int,
                             listener: View.OnClickListener) {
        fab.title = activity.getString(labelText)
        fab.setOnClickListener(listener)
        val drawable = fab.resources.getDrawable(icon)
        val tintedIcon = DrawableUtils.tint(drawable, DialogSDK.get().style.accentColor)
        fab.setImageDrawable(tintedIcon)
        fab.scaleType = ImageView.ScaleType.CENTER_INSIDE
        fab.setPadding(0, 0, 0, 16)
        menuMultipleActions.addButton(fab, listener)
    }

    /**
     * Only FloatingActionButton views are handled; any other view is ignored. An edit_type of 0
     * toggles the overlay and keeps the intent for the main button, while other values go to the
     * base class. When the overlay is closed, the menu is rebuilt before it opens.
     */
    override fun handleFabClick(view: View, intent: Intent) {
        if (view is FloatingActionButton) {
            if (intent.extras.get("edit_type") == 0) {
                if (menuClosed) {
                    // The rebuilt menu replaces the one shown before.
                    container.removeView(menuMultipleActions)
                    addFloatingButtons()
                }
                toggleReveal(intent)
            } else {
                super.handleFabClick(view, intent)
            }
        }
    }

    private fun toggleReveal(intent: Intent?) {

        // The reveal grows from the root's right/bottom coordinates. Its radius is the root's
        // diagonal, so the circle reaches the far corner: a 1080x1920 root gives about 2203.
        val cx = activityRootView.right
        val cy = activityRootView.bottom

        val radius = Math.hypot(activityRootView.width.toDouble(), activityRootView.height.toDouble()).toFloat()
        // mainButton may be null, so it is checked before its click listener is replaced.
        val fab = menuMultipleActions.mainButton

        if (menuClosed) {
            val revealAnim = ViewAnimationUtils.createCircularReveal(container, cx, cy, 0f, radius)
            revealAnim.interpolator = LinearInterpolator()
            revealAnim.duration = MainTabsController.ANIMATION_DURATION
            // When the reveal starts, the overlay is shown and avatars are loaded. When it ends,
            // the menu expands and its main button is rebound to open the conversation from the
            // intent passed in. Only closing calls pass null.
            revealAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    compositeView.visibility = View.VISIBLE
                    loadFavouriteAvatars()
                }

                override fun onAnimationEnd(animator: Animator) {
                    menuMultipleActions.expand()
                    if (fab != null) {
                        fab.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                openConversation(intent)
                            }
                        })
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            revealAnim.start()
            // Set right after start, so a second toggle during the animation takes the closing
            // branch.
            menuClosed = false
        } else {
            // This shrinks the reveal from the full radius to zero with the default interpolator.
            // The collapse and GONE wait for the end, so the overlay stays visible while it
            // shrinks.
            val anim = ViewAnimationUtils.createCircularReveal(container, cx, cy, radius, 0f)
            anim.duration = ANIMATION_DURATION
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    menuMultipleActions.collapse()
                    compositeView.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

            })
            anim.start()
            menuClosed = true
        }
    }

    override fun onBackPressed(): Boolean {
        // An open overlay is closed and the back press consumed; otherwise the base class decides.
        return if (!menuClosed) {
            toggleReveal(null)
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // An open overlay is hidden at once without animation, and menuClosed stays false, so the
        // next toggle runs the closing branch.
        if (!menuClosed) {
            compositeView.visibility = View.GONE
        }
    }

    fun loadFavouriteAvatars() {
        // The first group whose name equals "favourites", ignoring case, is used.
        val favourites = DialogSDKMessenger.messenger().dialogGroupsVM
                .groupsValueModel.get()
                .firstOrNull{ it: DialogGroup -> it.name.equals("favourites",true) }

        if (favourites !== null) {
            // Takes only as many dialogs as fill the menu up to six entries, counting its buttons.
            // For example, 3 buttons leave room for at most 3 avatars.
            val dialogs = favourites.dialogs.take(6 - menuMultipleActions.buttonsCount)
            for (i in dialogs.indices) {
                val avatarView = AvatarView(activity)
                avatarView.bindPeer(dialogs[i])
                // Each avatar is added at position 0, keyed by the dialog's peerId, with the size
                // arguments 40 and 40.
                menuMultipleActions.addAvatar(avatarView, 0, dialogs[i].peerId, 40, 40,
                        DialogAvatarClickListener(dialogs[i], this@MainTabsController, favourites, 6))
            }
        }
    }

    /**
     * A click builds a conversation intent for the dialog's peer and passes it to the controller's
     * openConversation.
     */
    private class DialogAvatarClickListener constructor(private val item: DialogItem,
                                                        private val controller: MainTabsController,
                                                        private val group: DialogGroup,
                                                        private val index: Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            controller.openConversation(ConversationIntents.createIntent(item.peer, false, controller.activity))
        }
    }

    override fun onTabsHidden() {
        // The tab layout is collapsed only when isTabsVisible is false before the base class runs.
        if (!isTabsVisible()) {
            //animate tab layout
            ExpandCollapseHelper.collapse(tabLayout)
        }
        super.onTabsHidden()
    }

    override fun onTabsShown() {
        // The tab layout is expanded only when isTabsVisible is true before the base class runs.
        if (isTabsVisible()) {
            //animate tab layout
            ExpandCollapseHelper.expand(tabLayout)
        }
        super.onTabsShown()
    }

    /**
     * The invite URL is passed under "invite_url", and the fragment adds no options menu.
     */
    fun createInviteFragment(): DialogSearchFragment {
        val fragment = DialogSearchFragment()
        val bundle = Bundle()
        bundle.putString("invite_url", inviteUrl)
        fragment.arguments = bundle
        fragment.setHasOptionsMenu(false)
        return fragment
    }

    /**
     * The calls page shows call history with no options menu.
     */
    override fun createCallsFragment(): Fragment? {
        val callHistoryFragment = CallHistoryFragment()
        callHistoryFragment.setHasOptionsMenu(false)
        return callHistoryFragment
    }

    companion object {
        /**
         * 300 ms, used for both opening and closing reveals.
         */
        private val ANIMATION_DURATION = 300L
        private const val ALPHA_MAX = 255
        private const val ALPHA_MID = 100
    }


}
