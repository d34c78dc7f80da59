/*
 * Declares lookups over skin sets, each holding skins whose aspect-ratio variants serve as
 * layouts. Skins and layouts are addressed by set index, skin index and ratio name.
 */
package mobi.cylerix.photoweather.data.repository.skinsets;

import java.util.List;

import kotlin.collections.IndexedValue;

import mobi.cylerix.photoweather.domain.pojo.Skin;
import mobi.cylerix.photoweather.domain.pojo.SkinSet;
import mobi.cylerix.photoweather.domain.pojo.VariantAspectRatio;

public interface SkinSetsRepository {

    List<SkinSet> getSkinSets();

    SkinSet getSkinSetByIndex(int index);

    List<Skin> findSkinBySkinSetIndex(int skinSetIndex);

    /**
     * Returns the matching skin wrapped in two index layers.
     */
    IndexedValue<IndexedValue<Skin>> findSkinBySkinId(String skinId);

    List<VariantAspectRatio> getSkinsBySkinSetIndexAndRatio(int skinSetIndex, String layoutRatio);

    VariantAspectRatio findLayout(int skinsetIndex, int skinIndex, String ratio);
}
