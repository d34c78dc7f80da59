/*
 * Holds a day-info DAO so loaders such as the range query can reach it.
 */
package app.data

import app.room.dao.DayInfoDao

class DayInfoStore(val dao: DayInfoDao)
