/*
 * Draws one expanding circle at the centre of the screen. A five-second animator, started during
 * construction, grows the radius from 100 px to half the display height plus 100, and each frame
 * stores the new value and requests a redraw. The view sizes itself to the full display, whatever
 * its parent allows. It must be created with an Activity context, because construction casts the
 * context to Activity.
 */
package es.torsator.pidetaxi.customcomponents.views

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View

import androidx.core.content.ContextCompat

import es.torsator.pidetaxi.R

class Radar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int=0): View(context,attributeSet,defStyleAttr) {

    private var displayMetrics = DisplayMetrics()
    private var paint : Paint
    private var radius: Float = 100F
    private var radiusList = mutableListOf<Float>()
    private var canvas : Canvas? = null

    init {
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        this.paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.colorPrimary)
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }
        initAnimator()
    }

    private fun initAnimator(){
        // On a display 1920 px tall the radius runs from 100 to 1060, so by the end the circle
        // extends past the view's top and bottom edges.
        val valueAnimator = ValueAnimator.ofFloat(100F,(displayMetrics.heightPixels/2+100).toFloat())
        valueAnimator.apply {
            duration = 5000L
            // With repeatCount 0 the growth plays once, and the circle then stays at its final
            // size.
            repeatCount = 0
            addUpdateListener {
                val value = it.animatedValue.toString().toFloat()
                radius = value
                radiusList.add(value)
                invalidate()
            }
            start()
        }
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The canvas handed to onDraw is kept, and init draws on that stored canvas straight away.
        this.canvas = canvas
        init()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both measure specs are ignored, so the view always asks for the full display width and
        // height.
        setMeasuredDimension(displayMetrics.widthPixels,displayMetrics.heightPixels)
    }

    private fun init(){
        this.canvas?.let {
            it.drawCircle( /* cx= */(displayMetrics.widthPixels /2).toFloat(),
                /* cy= */ (displayMetrics.heightPixels/2).toFloat(),
                /* radius= */ radius,
                paint
            )
        }


    }

}
