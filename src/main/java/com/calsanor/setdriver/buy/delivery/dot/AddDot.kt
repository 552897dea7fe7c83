/*
 * Lets the user pick a shop as a delivery point on a map. A location from a map tap, the city
 * spinner or a reported position, together with a radius from the seek bar, drives a request for
 * nearby shops, and the answers are drawn as markers. Every location or radius change passes
 * through UpdateLocation or onProgressChanged into makeRequestForMap, which keeps one call running
 * and repeats it once if changes arrived meanwhile. The answer list is shared by the network
 * callback and redrawMapInformation under a lock on the list. Tapping a marker selects its shop,
 * bindShop fills the details panel, and the delivery button adds that shop to the purchase.
 */
package com.calsanor.setdriver.buy.delivery.dot

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.Models.ShopAnswer
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.AnswersResponse
import com.calsanor.setdriver.Retrofit.Response.SDFCallback
import com.calsanor.setdriver.Utils.Constants
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.Utils.ui.MSpinner
import com.calsanor.setdriver.buy.DeliveryDotItem
import com.calsanor.setdriver.buy.PurchaseAdditionalManager
import com.calsanor.setdriver.buy.PurchaseInfoObject
import com.calsanor.setdriver.managers.FirebaseDataManager

import java.util.Calendar

import kotlin.math.abs

import retrofit2.Call
import retrofit2.Response

class AddDot : FragmentWithProgress(), SeekBar.OnSeekBarChangeListener {

    internal var map: FMMapDot? = null
    private var textRadius: TextView? = null
    private var seekBar: SeekBar? = null

    private var progress: View? = null


    /**
     * The highlighted shop marker, kept so its icon can be reset when another marker is chosen;
     * selectedShop is the answer stored in that marker's tag.
     */
    var selectedMarker: Marker? = null
    var selectedShop: ShopAnswer? = null

    /**
     * Search radius in kilometres, from 1 to 40; the seek bar holds it as radius - 1, and
     * updateCircle multiplies it by 1000 to get metres.
     */
    var radius = 25
    var location: LatLng? = null

    /**
     * Shop answers from the last good response; cleared before each request.
     */
    var list: ArrayList<ShopAnswer> = ArrayList()
    /**
     * STATUS_NO_REQUEST means idle, STATUS_MAKE_REQUEST means one call is running, and
     * STATUS_SHOULD_REQUEST means a call is running and a repeat is owed.
     */
    var status = STATUS_NO_REQUEST
    /**
     * While true, ChangeLocation may move the map; a map tap, a city choice or a nearby fix sets
     * it false, and nothing here sets it back.
     */
    internal var wantRealLocation = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_add_dot, container, false)
    }

     override fun customViewCreated(v: View, savedInstanceState: Bundle?) {

        super.customViewCreated(v, savedInstanceState)
        updateTextRadius()
        updateCircle()

        // Progress is set before the listener is attached, so this first value starts no request;
        // radius 25 gives progress 24 on a 0..39 bar.
        seekBar!!.progress = radius-1
        seekBar!!.max = MAX_RADIUS - MIN_RADIUS
        seekBar!!.keyProgressIncrement = MIN_RADIUS
        seekBar!!.setOnSeekBarChangeListener(this)

        // Work that needs googleMap waits for the ready callback; the start point falls back from
        // location to lastLocation to Constants.DEFAULT_MINSK.
        map = FMMapDot().setReadyListener({
            startLocationListeners()

            if (location != null) {
                UpdateLocation(location, true)
            } else {
                val last = lastLocation
                if (last != null) {
                    UpdateLocation(last, true)
                } else {
                    map!!.setPos(Constants.DEFAULT_MINSK, ZOOM)
                    UpdateLocation(Constants.DEFAULT_MINSK, true)
                }
            }

            // A tapped point replaces reported positions from then on, and the camera stays where
            // the user left it.
            map!!.googleMap.setOnMapClickListener { point ->
                wantRealLocation = false
                UpdateLocation(point, false)
            }

            // Only markers with a tag are treated as shops; the old selection gets its normal icon
            // back before the new one is highlighted. Returning true consumes the click, so the
            // map skips its default camera move and info window.
            map!!.googleMap.setOnMarkerClickListener{ m ->
                val obj = m.tag
                if(obj != null) {
                    selectedMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_name))
                    selectedShop = obj as ShopAnswer
                    bindShop()
                    selectedMarker = m
                    selectedMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_shop_closed))
                }
               true
            }

            initCities()
        }, false)

        childFragmentManager.beginTransaction().replace(roadkit.by.R.id.container, map!!).commit()

        // With no shop selected yet, the panel starts hidden and the hint is shown.
        bindShop()
    }

    /**
     * Refreshes the details panel from selectedShop; with null, title and description are empty,
     * the button and scroll view are hidden and the pickup hint appears.
     */
    internal fun bindShop(){
        requireView().findViewById<TextView>(R.id.shopTitle).text = selectedShop?.title ?: ""
        requireView().findViewById<TextView>(R.id.description).text = selectedShop?.description ?: ""

        requireView().findViewById<TextView>(R.id.deliveryButton).setOnClickListener({
            selectedShop?.let {
                PurchaseInfoObject.add(DeliveryDotItem(it.id, it.title, it.address, it.latLng.latitude, it.latLng.longitude))
                // Goes two fragments back, past the screen that opened this one, while
                // onBackPressed goes back only one.
                activator.activateFragment(prevFragment.prevFragment)
            }
        })

        requireView().findViewById<TextView>(R.id.deliveryButton).visibility = if(selectedShop == null) View.GONE else View.VISIBLE
        requireView().findViewById<ScrollView>(R.id.scroll).visibility = if(selectedShop == null) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.hint).visibility = if(selectedShop == null) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.hint).text = FirebaseDataManager.pickup

        // start and end stay 0 when no day is today or no shop is selected, so the span covers
        // nothing.
        var start = 0
        var end = 0
        var first = true
        val builder = SpannableStringBuilder()
        val bold = StyleSpan(android.graphics.Typeface.BOLD)
        val days = selectedShop?.schedule
        if(days != null) {
            for (day in days) {
                // start is read before the separating newline is added, so the bold range includes
                // it: after "Mon - 10-20" (11 chars), a current Tue line gives start 11 and end
                // 23.
                if(day.isToday(Calendar.getInstance()))
                    start = builder.length
                if (first) {
                    first = false
                }else builder.append("\n")

                builder.append(day.day).append(" - ").append(day.time)
                if(day.isToday(Calendar.getInstance()))
                    end = builder.length
            }

        }
        // today's line is shown in bold
        builder.setSpan(bold, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        requireView().findViewById<TextView>(R.id.schedule).text = builder

    }

    /**
     * Choosing a city moves the map and camera there and stops following reported positions; a
     * city saved in the profile is preselected by name.
     */
    internal fun initCities(){
        requireView().findViewById<MSpinner>(R.id.cityType).init(childFragmentManager, citiesList, object: MSpinner.OnItemChoose {
            override fun chooseItem(index: Int, fromUser: Boolean) {
                val cities = PurchaseAdditionalManager.cities
                // the first spinner item is the placeholder, so positions are shifted by one
                cities.getOrNull(requireView().findViewById<MSpinner>(R.id.cityType).selectedItemPosition-1)?.let {
                    wantRealLocation = false
                    UpdateLocation(it.location.latLng, true)
                }
            }

        }, true)
        requireView().findViewById<MSpinner>(R.id.cityType).ignoreBusket(true)
        if(DataManager.getProfile().hasCity()){
            requireView().findViewById<MSpinner>(R.id.cityType).setSelection(DataManager.getProfile().cityName)
        }
    }

    /**
     * Rebuilt from PurchaseAdditionalManager.cities on every read, with the placeholder at index
     * 0, which matches the -1 shift in initCities.
     */
    private val citiesList: ArrayList<String>
        get() {
            val result = ArrayList<String>()
            result.add("Выбор населенного пункта")
            for(city in PurchaseAdditionalManager.cities){
                result.add(city.title)
            }
            return result
        }

    /**
     * customViewCreated dereferences textRadius and seekBar with !!, so these views must be bound
     * before it runs.
     */
    override fun initHolder (v: View){
        textRadius = v.findViewById(R.id.textRadius)
        seekBar = v.findViewById(R.id.seekBar)
        progress = v.findViewById(R.id.progressBarCenter)
    }

    override fun onBackPressed ():Boolean{
        activator.activateFragment(prevFragment)
        return true
    }

    private fun updateTextRadius(){
        textRadius!!.text = getString(R.string.ui_radius, "" + radius)
    }

    /**
     * Follows a reported position only while wantRealLocation is true and the map is ready. A
     * point within 0.1 degrees in both coordinates stops the following without a move: from 53.90,
     * 27.56 the point 53.95, 27.60 differs by 0.05 and 0.04, so it stops; a gap of 0.2 in either
     * coordinate moves the map.
     */
    fun ChangeLocation(point: LatLng) {
        if (wantRealLocation) if (map!!.isReady) {
            if (location != null && abs(location!!.latitude - point.latitude) < 0.1 && abs(location!!.longitude - point.longitude) < 0.1) {
                wantRealLocation = false
                return
            }
            UpdateLocation(point, true)
        }
    }


    /**
     * Null points are ignored. The map is redrawn around the new point first, then
     * makeRequestForMap asks for shops there, either at once or after the running call.
     */
    internal fun UpdateLocation(point: LatLng?, updateCamera: Boolean) {
        point ?: return
        location = point
        redrawMapInformation(updateCamera)
        makeRequestForMap()
    }

    internal val lastLocation: LatLng? get() = null

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Maps progress 0..39 to radius 1..40, so progress 9 gives 10 km. It runs on every change,
     * from the user or not, so each step of a drag can mark a repeat as owed.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        radius = progress+1
        updateTextRadius()
        makeRequestForMap()
        redrawMapInformation(false)
    }

    internal fun startLocationListeners() {}

    /**
     * Radius 25 gives a 25000 m circle with fill alpha 40 of 255 and no stroke. Nothing is drawn
     * until the map is ready and a location exists, as on the first call from customViewCreated.
     */
    private fun updateCircle() {
        if(map != null)
            if(map!!.isReady && location != null)
                map!!.googleMap.addCircle(CircleOptions()
                        .center(location)
                        .fillColor(Color.argb(40,29,182,108))
                        .radius(radius.toDouble()*1000)
                        .strokeWidth(0f))
    }

    /**
     * When a call ends, by response or by failure, and a repeat is owed, status is reset and this
     * method runs again with the current location and radius. Any number of changes made during
     * one call therefore collapse into one follow-up call.
     */
    fun makeRequestForMap(){
        if(location == null){
            return
        }
        // a request is already running: remember to repeat it when it finishes
        if(status != STATUS_NO_REQUEST){
            status = STATUS_SHOULD_REQUEST
            return
        }
        // Old markers disappear as soon as the new request starts.
        list.clear()
        redrawMapInformation(false)
        status = STATUS_MAKE_REQUEST
        API.get().getDeliveries(location!!.latitude, location!!.longitude, radius).enqueue(object: SDFCallback<AnswersResponse>(null, false) {

            override fun preFailure() {

            }

            override fun onResponse(call: Call<AnswersResponse>, response: Response<AnswersResponse>) {
                if(status == STATUS_SHOULD_REQUEST){
                    status = STATUS_NO_REQUEST
                    makeRequestForMap()
                }else status = STATUS_NO_REQUEST
                super.onResponse(call, response)
            }

            override fun onFailure(call: Call<AnswersResponse>, t: Throwable) {
                if(status == STATUS_SHOULD_REQUEST){
                    status = STATUS_NO_REQUEST
                    makeRequestForMap()
                }else status = STATUS_NO_REQUEST
                super.onFailure(call, t)
            }

            override fun goodResponse(response: Response<AnswersResponse>) {
                // A repeat request is already running: this answer is for the old point or radius.
                if (status == STATUS_MAKE_REQUEST) return
                // Replaced under the same lock that redrawMapInformation holds, so a redraw never
                // iterates a half-filled list.
                synchronized(list) {
                    list.clear()
                    list.addAll(response.body()!!.requests)
                }
                // Exceptions from redrawing are discarded, and the list keeps the new answers
                // either way.
                try {
                    redrawMapInformation(false)
                }catch (e: Exception){}
            }
        })

    }

    override fun notHaveData(): Boolean {
        return false
    }

    /**
     * Runs under the list lock and needs map to be set. It redraws the map for location, moves the
     * camera at ZOOM only when asked, draws the circle, then adds a marker for each answer that
     * PurchaseAdditionalManager.isDelivery does not report.
     */
    private fun redrawMapInformation(updateCamera: Boolean) {
        synchronized(list) {
            map!!.UpdateMe(location, FMMapDot.START_SPACE)
            if (updateCamera) {
                map!!.setPos(location, ZOOM)
            }
            updateCircle()
            for (r in list) {
                if(!PurchaseAdditionalManager.isDelivery(r.id))
                    map!!.addBasketAnswer(r, false)
            }
        }
    }

    companion object {

        /**
         * The status values only need to differ, since makeRequestForMap compares them for
         * equality.
         */
        const val STATUS_NO_REQUEST = 3
        const val STATUS_SHOULD_REQUEST = 2
        const val STATUS_MAKE_REQUEST = 1
        /**
         * Radius bounds in kilometres; the seek bar maximum is their difference, 39.
         */
        const val MIN_RADIUS = 1
        const val MAX_RADIUS = 40

        private const val ZOOM = 10
    }

}
