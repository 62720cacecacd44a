/*
 * Shows the post-trip rating screen, which records the trip as unrated when it opens. It reads the
 * trip id and driver name from the launch bundle and has the presenter store them. It then checks
 * the stars and feedback before the presenter submits them. Submitting successfully or skipping
 * clears the stored trip and finishes all screens for MainActivity.
 */
package es.torsator.pidetaxi.screens.rating

import android.content.Intent
import android.os.Bundle

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.entities.RateRequest
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.screens.main.MainActivity
import es.torsator.pidetaxi.utils.extensions.hideKeyboard
import kotlinx.android.synthetic.main.activity_rating.*

class RatingActivity : BaseActivity<RatingContract.View, RatingPresenter>(), RatingContract.View {

    override var mPresenter: RatingPresenter = RatingPresenter()
    override var toolbarType: ToolbarType = ToolbarType.NONE

    override fun getContentLayout(): Int = R.layout.activity_rating

    private var tripId : String? = null
    private var driverName  : String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tripId = bundle?.getString("tripId")
        driverName = bundle?.getString("driverName")
        // Runs before any user input, so the trip is marked unrated as soon as the screen opens.
        saveTripData()
        initViews()

        submitBtn.setOnClickListener {
            hideKeyboard()
            rateTrip()
        }

        skipTv.setOnClickListener {
            clearRatingData()
            finishAll(Intent(this, MainActivity::class.java))
        }
    }

    private fun initViews() {
        if (!driverName.isNullOrEmpty())
            driverNameTv.text = driverName
    }

    private fun saveTripData() {
        mPresenter.saveTripData(tripId, driverName)
    }

    private fun rateTrip() {
        val rate = ratingBar.rating
        val rateInt = rate.toInt()
        // The bar's float is truncated, so 2.5 stars counts as 2 and needs feedback. 0 asks the
        // user to rate, and 3 to 5 need no feedback.
        if (rateInt in 1..2) {
            if (feedbackEt.text.toString().trim().isEmpty()) {
                showDialog(getString(R.string.msg_should_write_feedback))
                return
            }
        } else if (rateInt < 1) {
            // show validation alert
            showDialog((getString(R.string.msg_should_rate)))
            return
        }

        // is valid
        val feedback = feedbackEt.text.toString()
        val rateRequest = RateRequest()
        rateRequest.stars = rateInt
        // Notes are left unset for empty text, but the untrimmed text is sent otherwise.
        if (feedback.isNotEmpty())
            rateRequest.notes = feedback

        // Submission happens only when a trip id came in the bundle.
        tripId?.let { mPresenter.rateTrip(it, rateRequest) }
    }

    private fun clearRatingData() {
        mPresenter.clearRatingData()
    }

    // The empty body swallows back presses, so the screen is left only by submitting or skipping.
    override fun onBackPressed() {

    }

    override fun onRateTripSuccess() {
        clearRatingData()
        finishAll(Intent(this, MainActivity::class.java))
    }
}
