package app.bible2;

import androidx.lifecycle.ViewModel;

/**
 * [TooltipViewModel] is the popup's view model; it holds nothing.
 */
public final class TooltipViewModel extends ViewModel
{
}
