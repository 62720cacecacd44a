/*
 * Checks that the connection warning on the signed-in main screen follows the network state.
 */
package es.torsator.pidetaxi.base

import es.torsator.pidetaxi.JobTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BaseActivityTest : JobTest() {

    @Test
    fun losingTheConnectionWarnsAndRegainingItClosesTheWarning() {
        signIn()
        run("network off")
        // The warning is found by its view id, tvConnect, in the screen dump.
        assertTrue(screen.contains("[tvConnect]"))
        run("network on")
        assertFalse(screen.contains("[tvConnect]"))
    }
}
