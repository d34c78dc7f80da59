package events

import mobi.cylerix.photoweather.features.social.model.SocialCategory

/** A category of the explore list was tapped. */
class CategoryClickEvent(val category: SocialCategory)
