package androidx.databinding;

/**
 * DataBindingUtil 使用的总映射表：由 Android 插件的数据绑定编译器生成到应用中，
 * 合并应用自己的布局映射 com.rensanex.h.os06.DataBinderMapperImpl（其依赖的库映射由它的 collectDependencies 带入）。
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.rensanex.h.os06.DataBinderMapperImpl());
  }
}
