/*
 * Turns a numeric text-area object type into a decoded object: the switch picks the class, and the
 * new instance then reads its own fields from the shared cursor. Of the types listed from 600 to
 * 636, fourteen have a class, and any other value throws TextAreaObjectTypeNotSupportedException
 * before anything is read, which leaves the cursor where it was.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;

public class TextAreaFactory {

	/**
	 * objectType picks the class and recordVersion is handed on to read; for example, 614 builds a
	 * Text and consumes its 3698-byte buffer.
	 */
	public static ITextAreaObject createTextAreaObject(DataStreamCursor stm, int objectType, short recordVersion) throws TextAreaObjectTypeNotSupportedException, Exception {
		ITextAreaObject newObject = null;
		
		// Each supported case only constructs the object and breaks; reading happens once, after
		// the switch.
		switch(objectType) {
			// Unsupported types listed explicitly behave exactly like the default branch.
			case 600:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 601:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 602:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 603:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 604:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 605:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 606:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 607:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 608:
				newObject = new ProtectionSubRec();
				break;
			case 609:
				newObject = new UserSubRec();
				break;
			case 610:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 611:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 612:
				newObject = new ConfigSubRec();
				break;
			case 613:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 614:
				newObject = new Text();
				break;
			case 615:
				newObject = new VerifyUserSubRec();
				break;
			case 616:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 617:
				newObject = new GroupProfile();
				break;
			case 618:
				newObject = new UserSubRecExt();
				break;
			case 619:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 620:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 621:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 622:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 623:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 624:
				newObject = new OSSKillRec();
				break;
			case 625:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 626:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 627:
				newObject = new OSSProcGrpSubRec();
				break;
			case 628:
				newObject = new OSSProcSetId();
				break;
			case 629:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 630:
				newObject = new ProtSubRecExt();
				break;
			case 631:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 632:
				newObject = new PatternSubRec();
				break;
			case 633:
				newObject = new UserSubRecExt1();
				break;
			case 634:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 635:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
			case 636:
				newObject = new Reserved1Rec();
				break;
			default:
				throw new TextAreaObjectTypeNotSupportedException(objectType);
		}
		
		// newObject cannot be null here, because every path that does not assign it throws first.
		newObject.read(stm, recordVersion);
		
		return newObject;
	}
}
