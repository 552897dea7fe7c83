/*
 * Provides a form for adding a delivery address: a city spinner and a free-text address field,
 * with delivery terms loaded for whichever city is chosen. The spinner list is the prompt followed
 * by the titles in PurchaseAdditionalManager.cities, so spinner position n maps to cities[n-1]. On
 * save the form is validated, the city title is mapped back to its id, and the new
 * DeliveryAddressItem is added through PurchaseInfoObject. The form then jumps two screens back,
 * past the delivery-method screen that opened it; back alone returns just one screen.
 */
package com.calsanor.setdriver.buy.delivery.address

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.calsanor.setdriver.App
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryInfo
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryInfoResponse
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.Utils.ui.MSpinner
import com.calsanor.setdriver.buy.DeliveryAddressItem
import com.calsanor.setdriver.buy.PurchaseAdditionalManager
import com.calsanor.setdriver.buy.PurchaseInfoObject
import retrofit2.Response

class AddAddress() : FragmentWithProgress() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fr_add_address, container, false)
    }

    /**
     * Nothing is written to outState here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }


    override fun initHolder(view: View) {
    }

    override fun notHaveData(): Boolean {
        return false
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)
        activator.setTitle("Добавление адреса")
        requireView().findViewById<Button>(R.id.buttonSave).setOnClickListener {
            if(isValid()) {

                val city = requireView().findViewById<MSpinner>(R.id.city).getSelectedItemOrDef("")
                // The city is found by matching its title; if no title matches, the id falls back
                // to 0.
                val id = PurchaseAdditionalManager.cities.firstOrNull { it.title == city }?.id ?:0
                PurchaseInfoObject.add(
                    DeliveryAddressItem(id, city,  requireView().findViewById<EditText>(R.id.comment).text.toString())
                )
                // DeliveryContainer sets itself as this form's prevFragment, so this skips the
                // delivery-method screen and goes to the one before it.
                activator.activateFragment(prevFragment.prevFragment)
            }
        }
        initCities()
    }

    internal fun updateInfo(info: DeliveryInfo?) {
        // The null check skips the update when the layout has no description view.
        if(requireView().findViewById<TextView>(R.id.description) != null)
            // info may be null here; the terms are then shown empty.
            requireView().findViewById<TextView>(R.id.description).text = Html.fromHtml(info?.delivery_terms ?: "")
    }
    private fun initCities() {
        requireView().findViewById<MSpinner>(R.id.city).init(childFragmentManager,
            getList(), object : MSpinner.OnItemChoose {
                override fun chooseItem(pos: Int, isUserAction: Boolean) {
                    val cities = PurchaseAdditionalManager.cities
                    // The spinner's first entry is the prompt, so city positions are shifted by one
                    cities.getOrNull(requireView().findViewById<MSpinner>(R.id.city).selectedItemPosition- 1)?.let {
                        // Each selection fires a new request; a reply for a city that is no longer
                        // selected is dropped, so a slower earlier reply does not overwrite the
                        // terms for a later choice.
                        API.get().getDeliveryInfo(it.id).enqueue(object : SDCallback<DeliveryInfoResponse>(bar) {
                            override fun goodResponse(response: Response<DeliveryInfoResponse>?) {
                                if (cities.getOrNull(requireView().findViewById<MSpinner>(R.id.city).selectedItemPosition - 1) == it)
                                    updateInfo(response?.body()?.page_delivery)
                            }
                        })
                    }
                }

            }, true)
        requireView().findViewById<MSpinner>(R.id.city).ignoreBusket(true)
        // Preselects the profile's city by name after the spinner has its list and listener.
        if(DataManager.getProfile().hasCity()) {
            requireView().findViewById<MSpinner>(R.id.city).setSelection(DataManager.getProfile().cityName)
        }
    }
    /**
     * Position 0 holds the prompt. For cities [A, B] the list is [prompt, A, B], and isValid
     * treats position 0 as no choice.
     */
    private fun getList(): ArrayList<String> {
        val list = ArrayList<String>()
        list.add("Выбор населенного пункта")
        // Requires cities to be loaded before this screen opens.
        PurchaseAdditionalManager.cities.forEach {
            list.add(it.title)
        }
        return list
    }

    /**
     * The checks run in order, so an empty address is reported before a missing city, and each tap
     * shows at most one toast.
     */
    fun isValid() : Boolean {
        if (requireView().findViewById<EditText>(R.id.comment).text.toString().isEmpty()) {
            App.toast("Введите адресс")
            return false
        }
        if (requireView().findViewById<MSpinner>(R.id.city).selectedItemPosition == 0) {
            App.toast("Выберите населенный пункт")
            return false
        }
        return true
    }

    /**
     * Back returns only to the previous screen and adds nothing.
     */
    override fun onBackPressed(): Boolean {
        activator.activateFragment(prevFragment)
        return true
    }



}
