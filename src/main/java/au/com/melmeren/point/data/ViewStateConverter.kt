package au.com.melmeren.point.data

import androidx.room.TypeConverter
import au.com.melmeren.point.net.engine.ViewState

/** Stores a view state by its constant name. */
class ViewStateConverter {
    @TypeConverter
    fun fromViewState(viewState: ViewState): String = viewState.name

    @TypeConverter
    fun toViewState(value: String): ViewState = ViewState.valueOf(value)
}
