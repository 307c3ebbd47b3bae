/*
 * Shows the welcome layout and fades it in with the alpha_in animation. When the animation ends,
 * it opens MainActivity.
 */
package cn.brilelix.eoa

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        val animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                next()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        findViewById<RelativeLayout>(R.id.activity_welcome).startAnimation(animation)

    }

    /**
     * finish() removes this screen, so Back from MainActivity does not return to it.
     */
    fun next() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }


}
