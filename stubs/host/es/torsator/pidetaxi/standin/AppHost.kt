package es.torsator.pidetaxi.standin

/*
 * The start command: runs the app as a phone would, under Robolectric, against the backend stand-in.
 *   mvn -q test -Dtest=AppHost -Dsteps="type emailEt ana@example.com; ..."   (or -Dsteps.file=path, a step a line)
 * It starts the server, points the app at it, launches the launcher activity, lets the splash delay pass,
 * follows every screen the app opens and prints the screen it lands on; then runs each step (see Device.run)
 * and prints the screen after it.
 */

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        val steps = (System.getProperty("steps.file")?.let { File(it).readText() } ?: System.getProperty("steps", ""))
            .split(';', '\n').map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        val backend = BackendServer()
        backend.start()
        try {
            val device = Device(backend).launch()
            device.output(device.screen())
            steps.forEach { device.run(it) }
        } finally {
            backend.shutdown()
        }
    }
}
