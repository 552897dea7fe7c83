/*
 * Shows a list of basket item pictures and opens the tapped picture in the `OneImage` activity. An
 * item with a null or blank `image` gets the no-photo icon directly, and tapping it does nothing.
 * Other items load through Picasso, which shows the same icon while loading and on failure. The
 * image path is passed to the activity as the "photo" extra.
 */
package com.calsanor.setdriver.buy

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.Activity.OneImage
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem
import com.calsanor.setdriver.R
import com.squareup.picasso.Picasso

class ItemsImagesAdapter(
    private val context: Activity,
    private val items: List<BasketItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up once per holder, so each bind reuses it instead of searching the
         * layout again.
         */
        var image = itemView.findViewById<ImageView>(roadkit.by.R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.i_image_horizontal, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        holder as ViewHolder

        if (items[position].image.isNullOrBlank()) {
            holder.image.setImageResource(R.drawable.ic_no_photo)
        } else {
            Picasso.get()
                .load(items[position].image)
                .error(R.drawable.ic_no_photo)
                .placeholder(R.drawable.ic_no_photo)
                .into(holder.image)
        }

        holder.image.setOnClickListener {
            // The blank check is repeated here because the listener is set on every row, including
            // rows that show the no-photo icon.
            if (!items[position].image.isNullOrBlank()) {
                val intent = Intent(context, OneImage::class.java)
                intent.putExtra("photo", items[position].image)
                context.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
