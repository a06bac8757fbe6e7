/*
 * Holds one slide animation's settings as a reference-counted value. Trigger, preset class and id,
 * entry direction, delay and duration sit in plain fields that the setters overwrite directly.
 * Alongside them are a target object, an optional content value and a list of behaviours.
 * setContent and the behaviour methods manage counted references, so objects passed to them change
 * hands, while the target is stored without being retained. release frees the behaviour list and
 * the content and leaves both fields null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * Animation effect metadata.
 * 
 * ## Responsibility
 * Represents metadata about an animation (trigger, preset, direction, timing).
 * 
 * ## Key Features
 * - Animation effect metadata storage
 * - Trigger type, preset class and preset effect
 * - Entry direction
 * - Duration and delay configuration
 * - Target, content and behaviors
 */
public class AnimationEffect extends BaseValue 
{
    /**
     * Stored by setTarget without a retain and not touched by release, so the effect holds no
     * counted reference to the target.
     */
    public EngineObject target_ = null;
    public PresentationTypes.AnimationStartType trigger_ = PresentationTypes.AnimationStartType.AST_OnClick;
    public PresentationTypes.PresetClass presetClass_ = PresentationTypes.PresetClass.APC_Entrance;
    public PresentationTypes.AnimationEffect presetId_ = PresentationTypes.AnimationEffect.AE_Appear;
    public PresentationTypes.EntryDirection direction_ = PresentationTypes.EntryDirection.AED_None;
    public BaseValue content_ = null;
    public int delay_ = 0;
    public int duration_ = 0;
    /**
     * Left null here; each effect gets its list in the constructor, and slot 0 of that list is the
     * behaviour that getBehavior reads.
     */
    public NodeList behaviors_ = null;

    /**
     * Constructs a new AnimationEffect with default values.
     */
    public AnimationEffect() 
    {
        target_ = null;
        trigger_ = PresentationTypes.AnimationStartType.AST_OnClick;
        presetClass_ = PresentationTypes.PresetClass.APC_Entrance;
        presetId_ = PresentationTypes.AnimationEffect.AE_Appear;
        direction_ = PresentationTypes.EntryDirection.AED_None;
        content_ = null;
        delay_ = 0;
        duration_ = 0;
        // The list is created here rather than at the field declaration, so every effect built by
        // this constructor starts with its own empty list.
        behaviors_ = ArchiveCodec.getDefaultState();
    }

    /**
     * Releases all resources held by this animation effect.
     * Releases the behavior list and clears the content reference.
     */
    @Override
    public void release() 
    {
        // The children are released first, while behaviors_ still points at the list; the list
        // itself is then dropped and the field nulled so the null checks skip it afterwards.
        ArchiveCodec.releaseChildren(behaviors_);
        if (behaviors_ != null) {
            behaviors_.releaseRef();
            behaviors_ = null;
        }
        
        if (content_ != null) {
            content_.releaseRef();
            content_ = null;
        }
    }

        public PresentationTypes.AnimationStartType getTrigger()
    {
            return trigger_;
        }

        public PresentationTypes.PresetClass getPresetClass()
    {
            return presetClass_;
        }

        public PresentationTypes.AnimationEffect getPresetId()
    {
            return presetId_;
        }

        public PresentationTypes.EntryDirection getDirection()
    {
            return direction_;
        }

        public int getDuration()
    {
            return duration_;
        }

        public int getDelay()
    {
            return delay_;
        }

        public EngineObject getTarget()
    {
            return target_;
        }

    public void addBehavior(AnimationBase behaviour) 
    {
        // Each call passes index 0, the same slot that getBehavior reads back with itemAt.
        ArchiveCodec.padWithNulls(behaviors_, 0, behaviour);

        // A null behaviour is still handed to the list; only the reference drop is skipped for it.
        if (behaviour != null) {
            behaviour.releaseRef();
        }
    }

    /** The effect's behavior, as addBehavior (slot 0, the caller's reference consumed). */
    public void setBehavior(AnimationBase behaviour) 
    {
        addBehavior(behaviour);
    }

    public AnimationBase getBehavior() 
    {
        // The cast to ArrayValue is needed because itemAt takes the array type while the field is
        // declared as NodeList.
        return (AnimationBase)ArchiveCodec.itemAt((ArrayValue)behaviors_, 0);
    }

    public void setDelay(int delay) 
    {
        delay_ = delay;
    }

    public void setDuration(int duration) 
    {
        duration_ = duration;
    }

    public void setTrigger(PresentationTypes.AnimationStartType trigger) 
    {
        trigger_ = trigger;
    }

    // the trigger is the effect's start type
    public void setStartType(PresentationTypes.AnimationStartType trigger) 
    {
        setTrigger(trigger);
    }

    public void setPresetClass(PresentationTypes.PresetClass presetClass) 
    {
        presetClass_ = presetClass;
    }

    public void setPresetId(PresentationTypes.AnimationEffect presetId) 
    {
        presetId_ = presetId;
    }

    public void setDirection(PresentationTypes.EntryDirection direction) 
    {
        direction_ = direction;
    }

    public void setTarget(EngineObject target) 
    {
        target_ = target;
    }

    public void setContent(BaseValue content) 
    {
        // The identity check matters: without it, setting the same object again would first
        // release it and then retain a value whose count may already have reached zero.
        if (content_ != content) {
            if (content_ != null) {
                content_.releaseRef();
                content_ = null;
            }

            // Example: setContent(a) retains a; a later setContent(b) releases a and retains b;
            // setContent(null) releases b and leaves the field null.
            content_ = (content != null ? content.retain() : null);
        }
    }
}
