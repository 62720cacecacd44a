/*
 * Activity for the favorites screen. It pairs a FavoritePresenter with the favorite contract view,
 * inflates activity_favorite and uses ToolbarType.NONE. Its create, delete and update success
 * callbacks have empty bodies, so the presenter's results are not shown.
 */
package es.torsator.pidetaxi.screens.favorite

import android.os.Bundle

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.FavoritePlace
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.favorite.FavoriteContract
import es.torsator.pidetaxi.modules.favorite.FavoritePresenter

class FavoriteActivity : BaseActivity<FavoriteContract.View, FavoritePresenter>(), FavoriteContract.View{

    /**
     * The presenter is created together with the activity. BaseActivity's type parameters tie it
     * to FavoriteContract.View.
     */
    override var mPresenter: FavoritePresenter = FavoritePresenter()
    override var toolbarType = ToolbarType.NONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getContentLayout(): Int = R.layout.activity_favorite



    override fun onCreateFavoriteSuccess(favoritePlace: FavoritePlace) {
    }

    override fun onDeleteFavoriteSuccess() {
    }

    override fun onUpdateFavoriteSuccess() {
    }
}
