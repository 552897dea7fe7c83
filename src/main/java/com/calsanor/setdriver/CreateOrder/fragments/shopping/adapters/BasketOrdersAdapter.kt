/*
 * Shows a shopping basket as a scrolling list of rows grouped by category, each row showing an
 * item's prices, quantity and stock state. setList replaces the whole backing list and redraws it.
 * onBindViewHolder sends plus, minus, delete, category and share taps back to the owning
 * ShoppingBasket fragment, and Holder.bind fills the row's views. Category headers depend on list
 * order: items of one category must sit next to each other, because a header is shown only when
 * the previous row's category id differs.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters

import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasket
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Activity.OneImage
import com.calsanor.setdriver.managers.FirebaseDataManager
import com.calsanor.setdriver.pro.ProLogic
import com.squareup.picasso.Picasso

class BasketOrdersAdapter(
        val activity: FragmentActivity,
        private val frag: ShoppingBasket
) : RecyclerView.Adapter<BasketOrdersAdapter.Holder>() {

    /**
     * The adapter's own list; setList copies the item references into it, so later changes to the
     * caller's list are not shown until setList is called again.
     */
    private val list = ArrayList<BasketItem>()

    fun setList(items: ArrayList<BasketItem>?): BasketOrdersAdapter {
        this.list.clear()
        // Callers must pass a non-null list; the !! throws otherwise.
        this.list.addAll(items!!)
        // The whole content is replaced, so every row is redrawn.
        notifyDataSetChanged()
        // Returning the adapter lets a caller create it and set its list in one expression.
        return this
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(frag.activity).inflate(R.layout.i_basket_item, parent, false))
    }

    /**
     * The handlers capture the item bound at this position; rebinding a recycled row replaces
     * them, so a row never acts on an item it no longer shows.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.bind(item, frag)

        holder.minus.setOnClickListener {
            frag.decItem(item)
        }

        holder.plus.setOnClickListener {
            // Taps are ignored once the quantity reaches the stock level; for example, a quantity
            // of 3 with quantity_stock 3 makes no incItem call. No lower bound is checked for
            // minus here.
            if (item.quantity < item.quantity_stock) frag.incItem(item)
        }

        holder.delete.setOnClickListener {
            frag.deleteItem(item)
        }

        // This second delete button is visible only on out-of-stock rows (see bind).
        holder.deleteSecond.setOnClickListener {
            frag.deleteItem(item)
        }

        holder.notHas.setOnClickListener {
            // Tapping does nothing for items without a category.
            if (item.category != null) frag.openCategory(item.category!!)
        }

        holder.share.setOnClickListener {
            // The share uses every basket item whose category equals this one, compared by
            // equality rather than by id as the header check does.
            val sameCategory = list.filter { it.category == item.category }
            ProLogic.shareCategory(activity, item.category, sameCategory)
        }

        // The category header is shown only on the first item of each category
        if (position != 0 && getItem(position).category?.id == getItem(position - 1).category?.id) {
            // Share is hidden with the title because it belongs to the header. For categories A,
            // A, B, rows 0 and 2 show headers and row 1 does not.
            holder.title.visibility = GONE
            holder.share.visibility = GONE
        } else {
            holder.title.visibility = VISIBLE
            // Items without a category fall back to a fixed title.
            holder.title.text = getItem(position).category?.title ?: "Масло"
            holder.share.visibility = VISIBLE
        }
    }

    override fun getItemCount() = list.size

    private fun getItem(index: Int): BasketItem {
        return list[index]
    }

    /**
     * Caches the row's view lookups once per inflated layout, so binding does no findViewById
     * calls.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var brand: TextView = itemView.findViewById(R.id.brand)
        val notHas: TextView = itemView.findViewById(R.id.notHas)
        var id: TextView = itemView.findViewById(R.id.id)
        var name: TextView = itemView.findViewById(roadkit.by.R.id.name)
        var icon: ImageView = itemView.findViewById(roadkit.by.R.id.icon)
        var description: TextView = itemView.findViewById(roadkit.by.R.id.description)
        var price: TextView = itemView.findViewById(roadkit.by.R.id.price)
        var priceLoan: TextView = itemView.findViewById(R.id.priceLoan)
        var count: TextView = itemView.findViewById(R.id.count)
        var cost: TextView = itemView.findViewById(R.id.cost)
        var costLoan: TextView = itemView.findViewById(R.id.costLoan)

        var discountHint: View = itemView.findViewById(R.id.discountHint)
        var discountHintLabel: TextView = itemView.findViewById(R.id.discountHintLabel)

        var delete: View = itemView.findViewById(R.id.delete)
        val deleteSecond: View = itemView.findViewById(R.id.deleteSecond)
        var minus: View = itemView.findViewById(R.id.minus)
        var plus: View = itemView.findViewById(R.id.plus)
        var countDelivery: TextView = itemView.findViewById(R.id.countDelivery)

        var title: TextView = itemView.findViewById(roadkit.by.R.id.title)
        var share: View = itemView.findViewById(R.id.share)

        fun bind(item: BasketItem, frag: ShoppingBasket) {
            // Uncategorised items get a fixed generic name instead of their description.
            name.text = if (item.category == null) "Моторное масло" else item.description
            brand.text = item.brand
            description.text = item.resAttr
            id.text = item.article
            countDelivery.text = item.countStock

            // The hint texts come from FirebaseDataManager, so every row shows the same hint; a
            // tap opens the full text in a dialog that closes on an outside touch.
            discountHintLabel.text = FirebaseDataManager.discountHint
            discountHint.setOnClickListener {
                val builder = AlertDialog.Builder(it.context, R.style.Alert)
                builder.setMessage(FirebaseDataManager.discountHintFull)
                builder.setPositiveButton(R.string.button_ok) { _, _ -> }
                val alertDialog = builder.create()
                alertDialog.setCanceledOnTouchOutside(true)
                alertDialog.show()
            }

            // Both branches set every toggled view, because a recycled row would otherwise keep
            // the previous item's state.
            if (item.has()) {
                itemView.setBackgroundColor(frag.resources.getColor(android.R.color.transparent))
                itemView.alpha = 1f
                // Discounted lines go to price and cost; undiscounted lines go to priceLoan and
                // costLoan.
                price.text = item.discPriceLine
                priceLoan.text = item.priceLine
                cost.text = item.discCostLine
                costLoan.text = item.costLine
                count.text = "" + item.quantity.toString()
                price.visibility = VISIBLE
                cost.visibility = VISIBLE
                count.visibility = VISIBLE
                notHas.visibility = GONE
                deleteSecond.visibility = GONE
            } else {
                notHas.visibility = VISIBLE
                deleteSecond.visibility = VISIBLE
                itemView.setBackgroundColor(frag.resources.getColor(R.color.transparent_black))
                // Out-of-stock rows are dimmed and darkened but stay in the list.
                itemView.alpha = 0.5f
                price.visibility = GONE
                cost.visibility = GONE
                count.visibility = GONE
                notHas.setText(if (item.category != null) {
                    R.string.ui_not_has_with_category
                } else {
                    R.string.ui_not_has_without_category
                })
            }

            // A null or empty image shows a placeholder and clears the click listener, so a
            // recycled row cannot open the previous item's photo.
            if (item.image == null || item.image!!.isEmpty()) {
                icon.setImageResource(R.drawable.ic_no_photo)
                icon.setOnClickListener(null)
            } else {
                // Picasso loads the image in the background and shows ic_error if loading fails.
                Picasso.get()
                        .load(item.image)
                        .error(R.drawable.ic_error)
                        .into(icon)

                icon.setOnClickListener {
                    val intent = Intent(frag.activity, OneImage::class.java)

                    // OneImage receives the image address under the "photo" extra.
                    intent.putExtra("photo", item.image)
                    frag.activity!!.startActivity(intent)
                }
            }
        }
    }
}
