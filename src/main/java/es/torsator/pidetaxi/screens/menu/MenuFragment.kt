/*
 * Fragment for the menu screen that inflates fragment_menu and supplies a MenuPresener to
 * BaseFragment through mPresenter.
 */
package es.torsator.pidetaxi.screens.menu

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseFragment

class MenuFragment : BaseFragment<MenuContract.View, MenuPresener>() {
    private var linearLayoutManager: LinearLayoutManager? = null
    private var menuAdapter : MenuItemAdpter? = null
    /**
     * Each fragment instance creates its own presenter, which in turn creates its own MenuRepo.
     */
    override var mPresenter: MenuPresener = MenuPresener()
    override fun getLayout(): Int {
        return R.layout.fragment_menu
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

}
