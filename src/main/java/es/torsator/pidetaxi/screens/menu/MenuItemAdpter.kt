/*
 * Adapter whose row count follows the size of menuList.
 */
package es.torsator.pidetaxi.screens.menu

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseAdapter
import es.torsator.pidetaxi.base.BaseViewHolder
import es.torsator.pidetaxi.entities.MenuEntity

import java.util.ArrayList

class MenuItemAdpter : BaseAdapter {
    var menuList: ArrayList<MenuEntity>

    /**
     * Passes item_menu to BaseAdapter as the row layout and keeps the caller's list reference
     * rather than a copy.
     */
    constructor(menuList: ArrayList<MenuEntity>) : super(R.layout.item_menu) {
        this.menuList = menuList
    }

    override fun getItemCount(): Int {
        return menuList.size
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {

    }

}
