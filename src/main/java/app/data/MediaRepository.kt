package app.data

import app.room.dao.DaoHolder

/**
 * Holds the DAO used for the media_details table.
 */
class MediaRepository(val dao: DaoHolder)
