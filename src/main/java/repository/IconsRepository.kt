package repository

/** The weather icon assets by key "<icon set>/<icon>[_night]", as icons/icons.json lists them. */
class IconsRepository {
    var icons: HashMap<String, String> = HashMap()
}
