// Stand-in for the DataBinderMapperImpl the data-binding build step generates: registers the app's mapper, StashcatDataBinderMapper.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper("de.weldetia.stashcat.StashcatDataBinderMapper");
    }
}
