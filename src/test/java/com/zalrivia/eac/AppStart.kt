package com.zalrivia.eac

import android.graphics.Bitmap
import android.graphics.Canvas
import com.zalrivia.eac.act.ContainerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command of the README (`mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`):
 * starts the app from its launcher, prints the texts of the screen it shows and saves a picture of
 * it as target/app-start.png. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        ContainerActivity.isAlive = false
        val activity = startFromLauncher().get()
        val screen = activity.window.decorView

        println("Screen: ${activity.javaClass.simpleName} / ${activity.fcm.findCurrentFragment()?.javaClass?.simpleName}")
        visibleTexts(screen).forEach { println("  $it") }

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/app-start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${png.absolutePath}")
    }
}
