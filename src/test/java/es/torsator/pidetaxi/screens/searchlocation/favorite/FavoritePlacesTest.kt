package es.torsator.pidetaxi.screens.searchlocation.favorite

import com.google.gson.JsonParser
import es.torsator.pidetaxi.JobTest
import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.standin.Favourite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FavoritePlacesTest : JobTest() {

    @Test
    fun aFavouriteIsNamedAddedRenamedAndDeleted() {
        signIn()
        run("location 40.41694 -3.70349", "click ivAddToFavorite", "click addFavoriteBtn")
        assertTrue(screen.contains("[addFavoriteBtn]"))   // no name, no favourite
        run("type favoriteNameEt Casa", "click addFavoriteBtn", "click button1")
        assertTrue(screen.contains("[ivRemoveFromFavorite]"))

        run("click rlMyLocation", "type etSearch Gran Via", "click ivFav", "type favoriteNameEt Trabajo", "click addFavoriteBtn", "type etSearch  ")
        // The backend keeps insertion order: Casa from the first add, then Trabajo from the
        // search.
        assertEquals(listOf("Casa", "Trabajo"), backend.users.first().favourites.map { it.name })
        run("click btnEdit", "type favoriteNameEt Oficina", "click addFavoriteBtn")
        assertTrue(screen.contains("[tvPlaceName] Oficina"))
        run("click ivFavSelected", "click button1")
        assertEquals(listOf("Trabajo"), backend.users.first().favourites.map { it.name })
        run("click tvPlaceName")
        assertTrue(screen.contains("[tvCurrentLocation] Trabajo"))
    }

    @Test
    fun aSixthFavouriteIsRefused() {
        backend.addActiveUser(EMAIL, PASSWORD, "Ana", "García")
        val address = JsonParser.parseString("""{"mapName":"Calle Mayor, 10","location":{"latitude":40.4157,"longitude":-3.7076}}""").asJsonObject
        (1..5).forEach { backend.users.first().favourites += Favourite("fav-$it", "Sitio $it", address) }
        signIn()
        run("location 40.41694 -3.70349", "click ivAddToFavorite")
        assertTrue(screen.contains(text(R.string.msg_reached_max_num_places)))
    }
}
