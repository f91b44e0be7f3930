/*
 * Serves as the base top-bar fragment of the photo viewer. It builds and attaches its presenter in
 * onCreate, uses the photo_menu_top layout, and wires the back button to leave the hosting
 * PhotoEditActivity without a prompt. The presenter is detached only in onDestroy, so callbacks
 * can arrive while there is no view, and each view method checks isViewAvailable first. After
 * every global layout, the open state is applied again.
 */
package com.dorvira.picnic.ui.photo.viewer

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tianmei.xj.R.id as ViewIds
import com.dorvira.picnic.ui.base.BaseFragment
import com.tianmei.xj.R

abstract class PhotoViewFragment<T : PhotoTopView> : BaseFragment(), PhotoTopView {
    protected lateinit var presenter: PhotoPresenter<T>

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses implement T themselves, so this fragment is handed over as the view.
        presenter = createPresenter().apply { attachView(this@PhotoViewFragment as T) }
    }

    override fun getLayoutResId(): Int = R.layout.photo_menu_top

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

        // If the host is not a PhotoEditActivity, the safe cast gives null and the click does
        // nothing.
        view.findViewById<ImageView>(ViewIds.photoBack).setOnClickListener {
            (requireActivity() as? PhotoEditActivity<*, *, *>)?.exitWithoutPrompt()
        }
    }

    protected abstract fun setupViews()

    protected abstract fun createPresenter(): PhotoPresenter<T>

    /**
     * Loading changes are ignored here unless a subclass overrides this method.
     */
    override fun setLoading(isLoading: Boolean) {}

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        presenter.refreshOpenState()
    }

    override fun showIndexIndicator() {
        if (!isViewAvailable()) return
        view!!.findViewById<TextView>(ViewIds.indexIndicator).visibility = View.VISIBLE
    }

    override fun hideIndexIndicator() {
        if (!isViewAvailable()) return
        view!!.findViewById<TextView>(ViewIds.indexIndicator).visibility = View.INVISIBLE
    }

    override fun setIndex(currentIndex: Int, total: Int) {
        if (!isViewAvailable()) return
        // The zero-based index is shown one-based. For example, currentIndex 0 with total 5 shows
        // "1 / 5".
        val readable = "${currentIndex + 1} / $total"
        view!!.findViewById<TextView>(ViewIds.indexIndicator).text = readable
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This detach pairs with the attach in onCreate and removes the presenter from the
        // PhotoFunction lists.
        presenter.detachView()
    }
}
