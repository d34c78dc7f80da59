/*
 * Carries a possibly null social user and the profile tab to show.
 */
package app.ui

import mobi.cylerix.photoweather.features.social.model.SocialUser

class SocialProfileArgs(val user: SocialUser?, val tabType: ProfileTab)
