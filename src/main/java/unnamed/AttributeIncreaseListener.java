/*
 * Turns a tap on an attribute's upgrade button into a call to the hosting characterView's
 * startFight. It passes the attribute index read from the tag on the button's parent row, along
 * with that attribute's base value plus one.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.characterView;

final class AttributeIncreaseListener
  implements View.OnClickListener
{
  private CharacterAttributesFragment fragment;

  private AttributeIncreaseListener(CharacterAttributesFragment attributesFragment)
  {
    fragment = attributesFragment;
  }

  AttributeIncreaseListener(CharacterAttributesFragment attributesFragment, byte unused)
  {
    this(attributesFragment);
  }

  @Override
  public final void onClick(View clickedView)
  {
    int attribute = ((Integer)((View)clickedView.getParent()).getTag(R.id.item_index)).intValue();
    if (fragment.getActivity() != null) {
      int cost = fragment.character.grid[attribute][0] + 1;
      characterView ourView = (characterView)fragment.getActivity();
      // Tags hold indices 0 to 4, so the attribute is passed one-based.
      ourView.startFight(attribute + 1, cost);
    }
  }
}
