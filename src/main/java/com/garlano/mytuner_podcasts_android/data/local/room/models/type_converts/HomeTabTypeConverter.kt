/*
 * Lets Room store a HomeTabType as its integer code and read it back as the enum.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.models.type_converts

import androidx.room.TypeConverter

class HomeTabTypeConverter {

    enum class HomeTabType(val code: Int) {
        EMPTY(0), PODCAST(1), EPISODE(2),
        PODCAST_FAVORITE(3), EPISODE_RECENT(4);

        companion object {
            /**
             * Built once from every value. An unknown code gives null, not an exception.
             */
            private val codeMap = HomeTabType.values().associateBy(HomeTabType::code)
            fun fromCode(code: Int): HomeTabType? = codeMap[code]
        }
    }

    companion object {
        @TypeConverter
        @JvmStatic
        fun toCode(type: HomeTabType): Int {
            return type.code
        }

        @TypeConverter
        @JvmStatic
        fun fromCode(code: Int): HomeTabType? {
            return HomeTabType.fromCode(code)
        }
    }
}
