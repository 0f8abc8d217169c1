package androidx.databinding;

/**
 * 数据绑定组件接口：由 Android 插件的数据绑定编译器生成到应用中（本应用没有 @BindingAdapter 实例方法，
 * 因此为空接口）。
 */
public interface DataBindingComponent {
}
