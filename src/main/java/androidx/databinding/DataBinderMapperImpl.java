package androidx.databinding;

/**
 * Written by hand in place of the mapper the data-binding compiler generates; DataBindingUtil
 * creates it by this name, and it hands every lookup to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  public DataBinderMapperImpl() {
    addMapper(new com.zaltetec.kakaw.DataBinderMapperImpl());
  }
}
