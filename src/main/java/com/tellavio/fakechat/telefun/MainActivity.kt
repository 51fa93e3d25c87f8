package com.tellavio.fakechat.telefun

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.android.material.navigation.NavigationView
import com.tellavio.fakechat.telefun.dialogs.ContactOptionsSheet
import com.tellavio.fakechat.telefun.dialogs.NewFeaturesDialog
import com.tellavio.fakechat.telefun.dialogs.TextInputDialog
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import app.chats.ConversationListAdapter
import app.models.ContactConversation
import utils.TapTargetHelper
import np.dcc.protect.EntryPoint

/**
 * Every listener callback declared below is external, so click, long-click, tap-target and dialog
 * results all go straight to native code.
 */
class MainActivity : BannerActivity()
    , View.OnClickListener
    , View.OnLongClickListener
    , TapTargetHelper.TapTargetListener
    , ContactOptionsSheet.ActionListener
    , TextInputDialog.TextInputListener
    , NewFeaturesDialog.ResultListener {

    private var chats: List<ContactConversation>? = null
    private var chatAdapter: ConversationListAdapter? = null
    // Starts false, so a fresh activity always opens outside selection mode, with selectedChats
    // empty.
    private var selectionMode = false

    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var mainLayout: RelativeLayout
    lateinit var headerImage: ImageView
    lateinit var topLayout: LinearLayout
    lateinit var bottomLayout: LinearLayout
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView
    lateinit var statusView: TextView
    lateinit var menuIcon: ImageView
    lateinit var toolbarLayout: RelativeLayout

    private var chatsLiveData: LiveData<List<ContactConversation>>? = null
    private var firstRun = true

    private var selectedChats = ArrayList<ContactConversation>()

    private var requestCode = 999

    // Created once per activity and bound to this instance. The list is handed on as nullable
    // because F0 accepts null.
    private val chatsObserver = Observer<List<ContactConversation>> { list -> F0(this, list) }

    // Method bodies below are provided by native code registered in the companion initializer.

    private external fun A1(id: Long)

    private external fun B1(id: Long)

    private external fun C1()

    private external fun D1(view: View, text: String, id: Long)

    private external fun E0()

    private external fun F1()

    private external fun G0(navigationView: NavigationView)

    private external fun G1(liveData: LiveData<List<ContactConversation>>)

    private external fun H0(contact: ContactEntity)

    private external fun I0(user: UserEntity)

    private external fun T0()

    private external fun U0()

    private external fun W0()

    private external fun X0()

    private external fun Z0()

    private external fun b1(contact: ContactEntity)

    private external fun e1(contact: ContactEntity)

    private external fun h1(text: String)

    private external fun i1(list: List<ContactConversation>)

    private external fun j1(contact: ContactEntity)

    private external fun k1(contact: ContactEntity)

    private external fun l1(user: UserEntity)

    private external fun u1()

    private external fun y1()

    private external fun z1()

    override external fun onResult(requestCode: Int, resultCode: Int)

    override external fun onDialogCancelled(id: Int)

    override external fun onBackPressed()

    override external fun onClick(v: View?)

    override external fun onCreate(savedInstanceState: Bundle?)

    override external fun onLongClick(v: View?): Boolean

    override external fun onOptionsItemSelected(item: MenuItem): Boolean

    override external fun onOuterCircleClick(view: View?)

    override external fun onTargetCancel(view: View?)

    override external fun onTargetClick(view: View?)

    override external fun onTargetLongClick(view: View?)

    override external fun onDialogConfirmed(id: Int, data: String?, extra: Any?)

    override external fun onAction(contact: ContactEntity?, action: ContactOptionsSheet.Action)

    // Drawer toggle that refreshes the options menu whenever the drawer opens or closes
    class DrawerToggle(
        private val activity: MainActivity,
        drawerLayout: View,
        toolbar: View
    ) : ActionBarDrawerToggle(activity, drawerLayout as DrawerLayout, toolbar as Toolbar, 2131755159, 2131755158) {

        // super runs first so the base toggle updates its own state before the menu is rebuilt.
        // invalidateOptionsMenu makes the framework prepare the options menu again.
        override fun a(drawerView: View) {
            super.a(drawerView)
            activity.invalidateOptionsMenu()
        }

        override fun b(drawerView: View) {
            super.b(drawerView)
            activity.invalidateOptionsMenu()
        }
    }

    companion object {
        init {
            // Companion init blocks compile into MainActivity's static initializer, so this runs
            // before onCreate or any external member can be called. If it throws, the class fails
            // to load.
            EntryPoint.stub(20)
        }

        /**
         * These statics have no receiver, so the activity is passed explicitly as the first
         * argument wherever the code needs it.
         */
        @JvmStatic
        private external fun E1(activity: MainActivity, view: View, text: String)

        @JvmStatic
        private external fun F0(activity: MainActivity, list: List<ContactConversation>?)

        @JvmStatic
        private external fun V0(checkBox: CheckBox, activity: MainActivity, button: CompoundButton, isChecked: Boolean)

        @JvmStatic
        private external fun Y0(activity: MainActivity, list: List<ContactConversation>?)

        @JvmStatic
        private external fun a1(activity: MainActivity)

        /**
         * The trailing (dialog, which) pair matches DialogInterface.OnClickListener. The activity
         * and contact come first so a single static can serve as a bound dialog button handler.
         */
        @JvmStatic
        private external fun c1(activity: MainActivity, contact: ContactEntity, dialog: DialogInterface, which: Int)

        @JvmStatic
        private external fun d1(dialog: DialogInterface, which: Int)

        @JvmStatic
        private external fun f1(activity: MainActivity, contact: ContactEntity, dialog: DialogInterface, which: Int)

        @JvmStatic
        private external fun g1(dialog: DialogInterface, which: Int)

        @JvmStatic
        private external fun m1(activity: MainActivity, user: UserEntity, dialog: DialogInterface, which: Int)
    }
}
