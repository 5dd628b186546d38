/*
 * Turns a speech-scoring engine's JSON reply into a RecordResult, choosing a word, paragraph or
 * sentence parser by the category string. Each parser copies the record id, audio URL, error text
 * and reference text. It then reads the nested "result" object for timing and scores and builds
 * WordResult entries whose fragments are character ranges in the reference text. Fragments scoring
 * below 60 are also collected in errChars. A JSONException inside a parser is printed, and the
 * partly filled result is returned as it stands.
 */
package com.web.old.fly.record.engine;

import android.text.TextUtils;

import com.web.old.fly.record.engine.bean.StressToneSentence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingsoundJsonParser {

	/**
	 * Returns the parser's result after setting the source tag and replacing the raw error text
	 * with the message built by standardErr.
	 */
	public static RecordResult parse(JSONObject json, String category, List<StressToneSentence> sentenceList) {
		RecordResult result;
		// Switching on a String throws NullPointerException when category is null. Any
		// unrecognised category falls through to the sentence parser.
		switch (category) {
			case "en.word.score":
				result = parseWord(json);
				break;
			case "en.pred.score":
				result = parseParagraph(json, sentenceList);
				break;
			case "en.sent.score":
			default:
				result = parseSentence(json, sentenceList);
				break;
		}
		if (result != null) {
			result._from = "singsound";
			result.error = standardErr(result.errorId, result.error);
		}
		return result;
	}

	/**
	 * list中仅需要分数
	 * */
	private static RecordResult parseMultiLongAnswers(JSONObject json) {
		RecordResult result = new RecordResult();
		try {
			result.id = json.optString("recordId");
			result.audioUrl = json.optString("audioUrl");
			result.error = json.optString("error");
			result.errorId = json.optInt("errId");

			JSONObject params = json.optJSONObject("params");
			if (params != null) {
				JSONObject request = params.optJSONObject("request");
				if (request != null) {
					JSONArray lmArr = request.optJSONArray("lm");
					if (lmArr != null) {
						int len = lmArr.length();
						for (int i = 0; i < len; i += 1) {
							JSONObject item = lmArr.getJSONObject(i);
							String text = item.optString("text");
							if (!TextUtils.isEmpty(text)) {
								result.refText.add(text);
							}
						}
					}
				}
			}

			JSONObject _result = json.optJSONObject("result");
			if (_result == null) {
				return result;
			}
			result.begin = _result.optInt("delaytime");
			result.end = result.begin + _result.optInt("wavetime");
			result.score = _result.optInt("overall");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	private static RecordResult parseParagraph(JSONObject json, List<StressToneSentence> sentenceList) {
		RecordResult result = new RecordResult();
		try {
			StressToneSentence sentence = null;
			if (sentenceList != null && sentenceList.size() > 0) {
				sentence = sentenceList.get(0);
			}
			result.id = json.optString("recordId");
			result.audioUrl = json.optString("audioUrl");
			result.error = json.optString("error");
			result.errorId = json.optInt("errId");

			// refText may arrive either as an object carrying an "lm" field or as a plain string.
			// optJSONObject gives null for a string, so the else branch reads it as text.
			JSONObject refText = json.optJSONObject("refText");
			result.refTextString = json.optString("refText");

			if (refText != null) {
				String lm = refText.optString("lm");
				// Text containing "s:" or "t:" is not kept. In that case the first
				// StressToneSentence supplies the reference text, if one exists.
				if (!TextUtils.isEmpty(lm) && !lm.contains("s:") && !lm.contains("t:")) {
					result.refText.add(lm);
				}
			} else {
				String text = json.optString("refText");
				if (!TextUtils.isEmpty(text) && !text.contains("s:") && !text.contains("t:")) {
					result.refText.add(text);
				}
			}
			if (sentence != null) {
				if (result.refText.size() == 0) {
					result.refText.add(sentence.sentence);
				}
			}
			JSONObject _result = json.optJSONObject("result");
			if (_result == null) {
				return result;
			}
			result.begin = _result.optInt("delaytime");
			result.end = result.begin + _result.optInt("wavetime");
			result.accuracy = _result.optInt("accuracy");
			JSONObject _fl = _result.optJSONObject("fluency");
			if (_fl != null) {
				result.fluency = _fl.optInt("overall");
			} else {
				// A nested fluency object supplies its "overall" value, and a plain number is read
				// directly. When the key is absent the score defaults to 80.
				if (_result.has("fluency")) {
					result.fluency = _result.optInt("fluency");
				} else {
					result.fluency = 80;
				}
			}
			result.integrity = _result.optInt("integrity");
			result.score = _result.optInt("overall");
			result.pronunciation = _result.optInt("pron");
			JSONArray sntsArr = _result.optJSONArray("details");
			result.words = new ArrayList<>();
			result.errChars = new ArrayList<>();
			if (sntsArr != null) {
				int len = sntsArr.length();
				String refString = "";
				if (result.refText.size() > 0) {
					refString = result.refText.get(0);
				}
				// Matching is case-insensitive because both the reference text and each detail
				// word are lowercased. When there is no reference text, refString is empty and
				// every indexOf below returns -1.
				refString = refString.toLowerCase();
				for (int i = 0; i < len; i += 1) {
					JSONObject sentenceObj = sntsArr.getJSONObject(i);
					String wordText = sentenceObj.optString("text").toLowerCase();
					int indexBeginOfWord = -1;
					if (!TextUtils.isEmpty(wordText)) {
						// This is the first occurrence of the word anywhere in the reference, or
						// -1 if the word is not found. Each letter's position is built on this
						// offset.
						indexBeginOfWord = refString.indexOf(wordText);
					}

					JSONArray sntDetails = sentenceObj.optJSONArray("snt_details");
					int charBegin = -1;
					int charEnd = -1;
					// Reset for every word, so the ordering rule below applies only within one
					// word.
					int endOfPreviousChar = -1;
					for (int j = 0; sntDetails != null && j < sntDetails.length(); j += 1) {
						JSONObject chars = sntDetails.getJSONObject(j);
						RecordResult.WordResult wordResult = result.allocWordResult();
						wordResult.score = chars.optInt("score");
						wordResult.text = chars.optString("char");
						charBegin = charEnd = -1;
						if (!TextUtils.isEmpty(wordResult.text)) {
							// The letter's index inside the word plus the word's offset. For
							// reference "i like it", word "like" starts at 2 and letter "k" is at
							// 2 within it, so the fragment is 4..5.
							charBegin = wordText.indexOf(wordResult.text.toLowerCase()) + indexBeginOfWord;
							// 单词中的每个字母一定是递增的
							if (charBegin < endOfPreviousChar) {
								// A repeated letter that indexOf finds at an earlier spot is
								// pushed to endOfPreviousChar + 1 instead.
								charBegin = endOfPreviousChar + 1;
							}
							charEnd = charBegin + wordResult.text.length();
							endOfPreviousChar = charEnd;
						}
						if (charBegin >= 0) {
							wordResult.fragment.start = charBegin;
							wordResult.fragment.end = charEnd;
						} else {
							// Used when the letter is empty or no position could be computed. The
							// fragment then covers the letter's own length from 0.
							wordResult.fragment.start = 0;
							wordResult.fragment.end = wordResult.text != null ? wordResult.text.length() : 0;
						}
						if (wordResult.score < 60) {
							// add error fragment
							result.errChars.add(wordResult.fragment);
						}
						result.words.add(wordResult);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static RecordResult parseSentence(JSONObject json, List<StressToneSentence> sentenceList) {

		RecordResult result = new RecordResult();

		try {
			StressToneSentence sentence = null;
			if (sentenceList != null && sentenceList.size() > 0) {
				sentence = sentenceList.get(0);
			}
			result.id = json.optString("recordId");
			result.audioUrl = json.optString("audioUrl");
			result.error = json.optString("error");
			result.errorId = json.optInt("errId");

			String refText;
			refText = json.optString("refText");
			result.refTextString = json.optString("refText");

			// Unlike the paragraph parser, a non-empty StressToneSentence takes priority over the
			// JSON refText. Its text is also what fragments are searched in.
			if (sentence != null && !TextUtils.isEmpty(sentence.sentence)) {
				refText = sentence.sentence;
				result.refText.add(refText);
			} else {
				if (!TextUtils.isEmpty(refText)) {
					result.refText.add(refText);
				}
			}
			JSONObject _result = json.optJSONObject("result");
			if (_result == null) {
				return result;
			}
			result.begin = _result.optInt("delaytime");
			result.end = result.begin + _result.optInt("wavetime");
			result.accuracy = _result.optInt("accuracy");

			try {
				// getInt throws when fluency is missing or is an object. The catch then tries the
				// nested "overall" value. If neither form exists, fluency keeps its initial value.
				result.fluency = _result.getInt("fluency");
			} catch (JSONException e) {
				JSONObject _fl = _result.optJSONObject("fluency");
				if (_fl != null) {
					result.fluency = _fl.optInt("overall");
				}
			}
			result.integrity = _result.optInt("integrity");
			result.pronunciation = _result.optInt("pron");
			result.score = _result.optInt("overall");

			JSONObject rhyObj = _result.optJSONObject("rhythm");
			JSONArray sntsArr = _result.optJSONArray("details");

			result.words = new ArrayList<>();
			result.errChars = new ArrayList<>();
			if (sntsArr != null) {
				int len = sntsArr.length();
				String refString = refText.toLowerCase();
				int index = 0;
				for (int i = 0; i < len; i += 1) {
					JSONObject item = sntsArr.getJSONObject(i);
					RecordResult.WordResult wordResult = result.allocWordResult();
					wordResult.text = item.optString("char");
					if (item.has("beginindex")) {
						wordResult.fragment.start = item.optInt("beginindex");
						// The engine's endindex is inclusive, so 1 is added to make the end
						// exclusive.
						wordResult.fragment.end = item.optInt("endindex") + 1;
					} else {
						// The search starts at the end of the previous match, so a repeated word
						// maps to its next occurrence. For "i like it, i do", the second "i" is
						// found at 11 rather than 0.
						wordResult.fragment.start = refString.indexOf(wordResult.text.toLowerCase(), index);
						// wordResult.fragment.start == -1 入参语句：I really like apple.
						if (wordResult.fragment.start < 0) {
							// When the word is not found, the fragment falls back to start 0. The
							// cursor then becomes the word's length.
							wordResult.fragment.start = 0;
						}
						wordResult.fragment.end = wordResult.fragment.start + wordResult.text.length();
						index = wordResult.fragment.end;
					}
					// Clamps a reversed range from engine indices to an empty fragment at start.
					if (wordResult.fragment.end < wordResult.fragment.start) {
						wordResult.fragment.end = wordResult.fragment.start;
					}
					wordResult.score = item.optInt("score");
					if (wordResult.score < 60) {
						// add error fragment
						result.errChars.add(wordResult.fragment);
					}
					if (item.optInt("stressref") != 0) {
						wordResult.stressRef = item.optInt("stressref");
						wordResult.stress = item.optInt("stressscore");
						if (rhyObj != null) {
							// The sentence-level stress and tone come from the rhythm object. They
							// are set only when at least one word carries a nonzero reference
							// value.
							result.stress = rhyObj.optInt("stress");
						}
					}
					if (item.optInt("toneref") != 0) {
						wordResult.toneRef = item.optInt("toneref");
						wordResult.tone = item.optInt("tonescore");
						if (rhyObj != null) {
							result.tone = rhyObj.optInt("tone");
						}
					}
					result.words.add(wordResult);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static RecordResult parseWord(JSONObject json) {
		RecordResult result = new RecordResult();

		try {
			result.id = json.optString("recordId");
			// The suffix is appended unconditionally, so an empty audioUrl becomes ".mp3".
			result.audioUrl = json.optString("audioUrl") + ".mp3";

			result.error = json.optString("error");
			result.errorId = json.optInt("errId");
			String refText = json.optString("refText");
			result.refTextString = json.optString("refText");
			if (!TextUtils.isEmpty(refText)) {
				result.refText.add(refText);
			}
			JSONObject _result = json.optJSONObject("result");
			if (_result == null) {
				return result;
			}
			result.begin = _result.optInt("delaytime");
			result.end = result.begin + _result.optInt("wavetime");
			result.fluency = _result.optInt("fluency");
			result.integrity = _result.optInt("integrity");
			result.pronunciation = _result.optInt("pron");
			result.score = _result.optInt("overall");
			result.words = new ArrayList<>();
			// A word result carries a single WordResult spanning the whole reference text and
			// scored with the overall score.
			RecordResult.WordResult wordResult = result.allocWordResult();
			wordResult.score = result.score;
			wordResult.text = refText;
			wordResult.fragment.start = 0;
			wordResult.fragment.end = refText != null ? refText.length() : 0;
			result.words.add(wordResult);
			if (result.score < 60) {
				// add error fragment
				result.errChars = new ArrayList<>();
				result.errChars.add(wordResult.fragment);
			}
			JSONArray sntsArr = _result.optJSONArray("details");
			JSONObject chars = null;
			JSONObject sound = null;
			JSONArray phonetics;
			if (sntsArr != null) {
				// Only the first detail entry is read. An empty array makes getJSONObject throw,
				// which is caught, so symbols stay unset while the scores above remain filled.
				chars = sntsArr.getJSONObject(0);

				if (chars != null) {
					phonetics = chars.optJSONArray("phone");
					if (phonetics != null) {
						int len = phonetics.length();
						result.symbols = new ArrayList<>();
						for (int i = 0; i < len; i += 1) {
							sound = phonetics.getJSONObject(i);
							String sym = sound.optString("char");
							if (sym.length() > 0) {
								// Converts the engine's phone symbol into a display form through
								// the PhoneticSymbol table. Each phone's own score is kept with
								// it.
								String symbolStr = PhoneticSymbol.SYMBOL_PHONEME.get(sym);
								result.symbols.add(result.allocSymbols(symbolStr, sym, sound.optInt("score")));
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String standardErr(int errId, String err) {
		String content;
		// Known error ids get fixed templates that receive errId and err through the two %s slots.
		// The 70001 template has no slots, so String.format ignores both arguments.
		switch (errId) {
			case 16385:
				// 16385(0x4001)   网络异常，请检查网络后重试
				content = "网络异常，请检查网络后重试（%s-%s）";
				break;
			case 60010:
				// 60010(网络不佳，请切换到更流畅的网络环境)
				content = "网络不佳，请切换到更流畅的网络环境（%s-%s）";
				break;
			case 40092:
				// 40092(录音时长超过上限,请主动结束录音或联系客服处理)
				content = "录音时长超过上限,请主动结束录音或联系客服处理（%s-%s）";
				break;
			case 70001:
				// 70001 sdk版本需要升级
				content = "SDK版本需要升级";
				break;
			case 0:
			default:
				// For id 0 or an unknown id, a null or empty error is returned unchanged, so a
				// reply without an error gets no message. Non-empty text gets the generic
				// template.
				if (err == null || "".equals(err)) {
					return err;
				}
				// default:网络繁忙，请等待2～3分钟后重试(%s-%s)
				content = "网络繁忙，请等待2～3分钟后重试（%s-%s）";
				break;
		}
		return String.format(content, errId, err);
	}

	private static int fourToHundred(int score) {
		if (score <= 0) return 0;
		if (score == 1) return 54;
		if (score == 2) return 69;
		if (score == 3) return 85;
		return 100;
	}

}
