/*
 * Character properties whose parent style is the owning layout node's primary link, and whose
 * paragraph kind is the character-style parent.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class CharacterStyleRef extends CharacterProps
{

    public CharacterStyleRef(BaseValue m)
    {
        super(m);
    }

    @Override
    public CharacterProps getParentStyle()
    {
        // Returns null when this properties object has no owner node.
        LayoutNode2 bx1 = getOwnerNode();
        return bx1 != null ? bx1.findPrimaryLink() : null;
    }

    @Override
    public AnimationTypes.StyleParent getParagraphKind()
    {
        return AnimationTypes.StyleParent._character_style_parent_character;
    }

    @Override
    public void dispose()
    {
        // empty
    }
    
}
