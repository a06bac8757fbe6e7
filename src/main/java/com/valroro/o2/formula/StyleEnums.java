package com.valroro.o2.formula;

/**
 * These constants carry no explicit codes, unlike those in BorderEnums. Only their names and
 * declaration order identify them.
 */
public class StyleEnums
{
	public enum	StyleType
	{
		_docx_style_paragraph,	///< Paragraph style.
		_docx_style_character,	///< Character style.
		_docx_style_table,		///< Table style.
		_docx_style_list		///< Numbered list style.
	};

	public enum LineRule
	{
		_dlrt_unknown,		///< Paragraph line spacing rule is unknown.
		_dlrt_auto,			///< Paragraph line spacing is set to auto size.
		_dlrt_exact,		///< Paragraph line spacing is set to a specific size.
		_dlrt_atleast		///< Paragraph line spacing is set to at least at specified size.
	};
}
