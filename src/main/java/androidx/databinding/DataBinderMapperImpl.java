package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by name. It hands every layout on to the app's own mapper,
 * org.velreno.securesms.DataBinderMapperImpl, which addMapper finds by its package name.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("org.velreno.securesms");
  }
}
